/*
 * When a popup it is attached to is dismissed, turns back on three behaviour flags of the stored
 * settings popup: dismiss on back press, dismiss on outside touch and auto-open of the soft input.
 */
package app.screen;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.screen.ScreenNavSettingPopup;

import app.popup.PopupInfo;
import app.popup.anim.PopupListener;

public final class ScreenNavPopupListener extends PopupListener {
    public final ScreenNavSettingPopup popup;

    public ScreenNavPopupListener(ScreenNavSettingPopup screenNavSettingPopup) {
        this.popup = screenNavSettingPopup;
    }

    @Override
    public final void onDismiss(BasePopupView basePopupView) {
        // The argument is ignored; the flags are written on the stored settings popup, not on the
        // view passed in.
        BasePopupView basePopupView2 = this.popup;
        Boolean bool = Boolean.TRUE;
        PopupInfo popupInfo = basePopupView2.popupInfo;
        // If popupInfo is null, nothing is reset.
        if (popupInfo != null) {
            popupInfo.dismissOnBackPressed = bool;
            popupInfo.dismissOnTouchOutside = bool;
            popupInfo.autoOpenSoftInput = bool;
        }
    }
}
