/*
 * Popup lifecycle listener that turns all launcher flags off through setAllFlags when a popup
 * shows and back on when it is dismissed, so the two calls bracket the popup's time on screen.
 */
package com.alvaza.browser.search.view;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import app.popup.anim.PopupListener;

public final class PopupStateListener extends PopupListener {
    @Override
    public void onShow(BasePopupView popupView) {
        Launcher.instance.getFlags().setAllFlags(false);
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        Launcher.instance.getFlags().setAllFlags(true);
    }
}
