package com.alvaza.browser.common.popup.core;

import android.view.animation.LinearInterpolator;

/**
 * Moves the popup content back to its resting position, except for popups attached to an anchor view.
 */
public final class ContentTranslateRunnable implements Runnable {

    public final BasePopupView host;

    public ContentTranslateRunnable(BasePopupView popupView) {
        this.host = popupView;
    }

    @Override
    public final void run() {
        // Attach popups keep their position; every other popup slides its content back to
        // translationY 0 over 100 ms with a linear curve.
        if (!(this.host instanceof AttachPopupView)) {
            this.host.getPopupContentView().animate().translationY(0.0f).setInterpolator(new LinearInterpolator()).setDuration(100L).start();
        }
    }
}
