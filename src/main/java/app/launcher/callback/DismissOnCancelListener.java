/*
 * Cancel callback that only dismisses the ConfirmPopupView given at construction and takes no
 * other action on cancel.
 */
package app.launcher.callback;

import app.popup.anim.CancelListener;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;

public final class DismissOnCancelListener implements CancelListener {

    public final ConfirmPopupView popup;

    public DismissOnCancelListener(ConfirmPopupView popup) {
        this.popup = popup;
    }

    @Override
    public void onCancel() {
        popup.dismiss();
    }
}
