/*
 * Adapts a View.OnClickListener to ConfirmListener: onConfirm calls the listener's onClick with
 * the stored view, so confirming acts like clicking that view.
 */
package app.activity;

import android.view.View;

import app.popup.anim.ConfirmListener;

public final class ConfirmClickListener
implements ConfirmListener {
    public final View.OnClickListener listener;
    public final View view;

    public ConfirmClickListener(View.OnClickListener onClickListener, View view) {
        this.listener = onClickListener;
        this.view = view;
    }

    @Override
    public final void onConfirm() {
        this.listener.onClick(this.view);
    }
}
