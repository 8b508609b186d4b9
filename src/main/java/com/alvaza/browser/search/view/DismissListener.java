/*
 * Popup listener that switches all launcher flags back on through setAllFlags(true) when the popup
 * is dismissed, and does nothing when it shows.
 */
package com.alvaza.browser.search.view;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import app.popup.anim.PopupListener;

public final class DismissListener extends PopupListener {
    @Override
    public void onDismiss(BasePopupView popupView) {
        Launcher.instance.getFlags().setAllFlags(true);
    }
}
