/*
 * Carries an owner and one argument into a later call, and the mode picks the target. Mode 0 sends
 * a String to the nested Live2dMainActivity$18 owner, mode 2 sends an ArrayList to the activity,
 * and mode 3 sends a screen model selection to the activity. Any other mode sends a String to a
 * selector popup view.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import java.util.ArrayList;

public final class ActivityArgRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object value;

    public ActivityArgRunnable(Object owner, int mode, Object value) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$18.runNameTask0((Live2dMainActivity$18) this.owner, (String) this.value);
                return;
            // There is no case for mode 1. Mode 1, like any other unlisted value, takes the
            // default branch and needs a Live2dModelSelectorPopupView owner.
            case 2:
                Live2dMainActivity.runListTask((Live2dMainActivity) this.owner, (ArrayList) this.value);
                return;
            case 3:
                Live2dMainActivity.applyScreenModelSelection((Live2dMainActivity) this.owner, (LAppDelegate.ScreenModelSelection) this.value);
                return;
            default:
                Live2dMainActivity.runSelectorTextTask((Live2dModelSelectorPopupView) this.owner, (String) this.value);
                return;
        }
    }
}
