/*
 * Defers a name-based task on a Live2dMainActivity$18 object. Mode 0 calls runNameTask3 and any
 * other mode calls runNameTask4, each given the bound owner and name.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;


public final class ActivityModelNameTask implements Runnable {
    public final int mode;
    public final Live2dMainActivity$18 owner;
    /**
     * Final, so the name a task receives is fixed when the task is built.
     */
    public final String name;

    public ActivityModelNameTask(Live2dMainActivity$18 owner, String name, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$18.runNameTask3(this.owner, this.name);
                return;
            default:
                Live2dMainActivity$18.runNameTask4(this.owner, this.name);
                return;
        }
    }
}
