/*
 * When the translate popup closes, sets autoOpenSoftInput back to TRUE on the browser's long-click
 * builder and also dismisses the browser's text menu popup if one exists.
 */
package app.history;

import app.popup.anim.PopupListener;

import com.alvaza.browser.common.popup.core.BasePopupView;

public final class PopupDismissListener extends PopupListener {
    public final TranslateMenuState state;

    public PopupDismissListener(TranslateMenuState state) {
        this.state = state;
    }

    @Override
    public final void onDismiss(BasePopupView basePopupView) {
        FaviconTarget browser = this.state.browser;
        browser.longClickBuilder.options.autoOpenSoftInput = Boolean.TRUE;
        BasePopupView popupView = browser.textMenuPopup;
        if (popupView != null) {
            popupView.dismiss();
        }
    }
}
