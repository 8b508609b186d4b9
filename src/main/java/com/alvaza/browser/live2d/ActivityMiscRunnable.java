/*
 * Runs one of four single-argument tasks, and the mode decides how the lone target is cast: 0 to
 * Live2dMainActivity$18, 1 to LAppDelegate, 2 to View, and any other value to List.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import android.view.View;

import java.util.List;

public final class ActivityMiscRunnable implements Runnable {
    public final int mode;
    /**
     * Its runtime type must match the cast for the mode, or run() throws ClassCastException.
     */
    public final Object target;

    public ActivityMiscRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$18.runPendingTask((Live2dMainActivity$18) this.target);
                return;
            case 1:
                Live2dMainActivity.runDelegateTask((LAppDelegate) this.target);
                return;
            case 2:
                Live2dMainActivity.runViewTask((View) this.target);
                return;
            default:
                Live2dMainActivity.runListItemsTask((List) this.target);
                return;
        }
    }
}
