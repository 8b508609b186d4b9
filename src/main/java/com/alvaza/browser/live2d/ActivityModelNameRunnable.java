/*
 * Defers a name-based task on a Live2dMainActivity$18 object. Mode 0 calls runNameTask1 and any
 * other mode calls runNameTask2, each with the stored name.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;


public final class ActivityModelNameRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity$18 owner;
    /**
     * Passed through unchanged, with no null check.
     */
    public final String name;

    public ActivityModelNameRunnable(Live2dMainActivity$18 owner, String name, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$18.runNameTask1(this.owner, this.name);
                return;
            default:
                Live2dMainActivity$18.runNameTask2(this.owner, this.name);
                return;
        }
    }
}
