/*
 * Pairs the launcher flags with a popup's visibility: showing the popup sets all flags to false,
 * and dismissing it sets them back to true.
 */
package com.alvaza.browser.search.view;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import app.popup.anim.PopupListener;

public final class SearchEnginePopupVisibilityListener extends PopupListener {
	@Override
	public void onShow (BasePopupView popupView) {
		Launcher.instance.getFlags().setAllFlags (false);
	}

	@Override
	public void onDismiss (BasePopupView popupView) {
		Launcher.instance.getFlags().setAllFlags (true);
	}
}
