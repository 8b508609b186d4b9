/*
 * On popup dismissal, sets all launcher flags back to true, reversing the setAllFlags(false) made
 * when an engine's item menu opens.
 */
package com.alvaza.browser.search.view;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;

import app.popup.anim.PopupListener;

public final class SearchEnginePopupDismissListener extends PopupListener {
	@Override
	public void onDismiss (BasePopupView popupView) {
		Launcher.instance.getFlags().setAllFlags (true);
	}
}
