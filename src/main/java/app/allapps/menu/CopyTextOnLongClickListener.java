/*
 * On a long click, copies the fixed string given at construction to the clipboard. It returns
 * true, marking the event as consumed.
 */
package app.allapps.menu;

import android.view.View;

import app.files.ToastUtils;

/**
 * OnLongClickListener that copies given text to clipboard.
 */
public final class CopyTextOnLongClickListener implements View.OnLongClickListener {

    public final String text;

    public CopyTextOnLongClickListener(String text) {
        this.text = text;
    }

    @Override
    public boolean onLongClick(View v) {
        ToastUtils.copyToClipboard(text);
        return true;
    }
}
