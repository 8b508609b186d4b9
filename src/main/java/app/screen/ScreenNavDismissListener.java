/*
 * PopupListener subclass whose onDismiss override does nothing, just like every other hook it
 * inherits.
 */
package app.screen;

import com.alvaza.browser.common.popup.core.BasePopupView;

import app.popup.anim.PopupListener;

public final class ScreenNavDismissListener extends PopupListener {
    public ScreenNavDismissListener() {
    }

    @Override
    public final void onDismiss(BasePopupView basePopupView) {
    }
}
