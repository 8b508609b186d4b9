package com.alvaza.browser.mmd;

import android.view.View;

import java.util.HashMap;

/**
 * Click handler for the dance popup: mode 0 opens the motion manager, any other mode closes the popup.
 */
public final class DanceClickListener implements View.OnClickListener {
    public final int mode;
    public final MMDDancePopupView popup;

    public DanceClickListener(MMDDancePopupView popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MMDDancePopupView owner = popup;
                HashMap<String, String> map = MMDDancePopupView.durationCache;
                owner.showMotionManager(false);
                return;
            default:
                MMDDancePopupView closing = popup;
                closing.dirty = false;
                closing.dismiss();
        }
    }
}
