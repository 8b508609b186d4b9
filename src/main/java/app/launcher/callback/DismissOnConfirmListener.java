/*
 * Confirm callback that only dismisses the ConfirmPopupView given at construction and takes no
 * other action on confirm.
 */
package app.launcher.callback;

import app.popup.anim.ConfirmListener;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;

public final class DismissOnConfirmListener implements ConfirmListener {

    public final ConfirmPopupView popup;

    public DismissOnConfirmListener(ConfirmPopupView popup) {
        this.popup = popup;
    }

    @Override
    public void onConfirm() {
        popup.dismiss();
    }
}
