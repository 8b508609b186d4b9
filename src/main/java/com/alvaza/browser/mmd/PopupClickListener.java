/*
 * Shared click handler for MMD popups: action 0 dismisses the motion manager, 1 opens it from the
 * dance popup, and any other value dismisses the model picker.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import com.alvaza.browser.common.popup.core.CenterPopupView;

public final class PopupClickListener implements View.OnClickListener {
    public final CenterPopupView popup;
    public final int action;

    public PopupClickListener(CenterPopupView popup, int action) {
        this.popup = popup;
        this.action = action;
    }

    @Override 
    public final void onClick(View v) {
        // The popup must be of the type cast for its action, or the click throws
        // ClassCastException.
        switch (action) {
            case 0: ((MMDDancePopupView.MotionManagerPopup) popup).dismiss(); break;
            case 1: ((MMDDancePopupView) popup).showMotionManager(true); break;
            default: ((MMDModelPickerPopupView) popup).dismiss(); break;
        }
    }
}
