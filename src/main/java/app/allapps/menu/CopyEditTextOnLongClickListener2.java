/*
 * Copies the field's current text, read when the long click happens, to the clipboard. It returns
 * true to consume the event.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.EditText;

import app.files.ToastUtils;

/**
 * OnLongClickListener that copies EditText content to clipboard.
 */
public final class CopyEditTextOnLongClickListener2 implements View.OnLongClickListener {

    public final EditText input;
    public CopyEditTextOnLongClickListener2(EditText input) { this.input = input; }

    @Override
    public boolean onLongClick(View v) {
        ToastUtils.copyToClipboard(input.getText().toString());
        return true;
    }
}
