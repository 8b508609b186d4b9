/*
 * On a long click, copies the field's text as it is at that moment to the clipboard. It returns
 * true, so the long click counts as handled.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.EditText;

import app.files.ToastUtils;

/**
 * OnLongClickListener that copies EditText content to clipboard.
 */
public final class CopyEditTextOnLongClickListener implements View.OnLongClickListener {

    public final EditText input;

    public CopyEditTextOnLongClickListener(EditText input) {
        this.input = input;
    }

    @Override
    public boolean onLongClick(View v) {
        ToastUtils.copyToClipboard(input.getText().toString());
        return true;
    }
}
