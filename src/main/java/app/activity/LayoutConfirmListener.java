/*
 * Adapts an OpenUserActivityClickListener to ConfirmListener: onConfirm delivers a click on the
 * stored LinearLayout, which is kept under the general View.OnClickListener and View types.
 */
package app.activity;

import android.view.View;
import android.widget.LinearLayout;

import app.launcher.callback.OpenUserActivityClickListener;
import app.popup.anim.ConfirmListener;

public final class LayoutConfirmListener
implements ConfirmListener {
    public final View.OnClickListener clickListener;
    public final View layout;

    public LayoutConfirmListener(OpenUserActivityClickListener openUserActivityClickListener, LinearLayout linearLayout) {
        this.clickListener = openUserActivityClickListener;
        this.layout = linearLayout;
    }

    @Override
    public final void onConfirm() {
        this.clickListener.onClick(this.layout);
    }
}
