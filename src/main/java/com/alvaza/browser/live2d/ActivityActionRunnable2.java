/*
 * Defers a call to one of seven Live2dMainActivity actions, or to a delegate action, until run()
 * executes. The constructor captures a mode number and a target, and run() switches on the mode to
 * call the matching static method. The target is held as Object because modes 0 to 6 cast it to
 * Live2dMainActivity, while every other mode casts it to LAppDelegate.
 */
package com.alvaza.browser.live2d;

public final class ActivityActionRunnable2 implements Runnable {
    public final int mode;
    /**
     * Its type must fit the mode: a Live2dMainActivity for 0 to 6 and an LAppDelegate otherwise,
     * or run() throws ClassCastException.
     */
    public final Object activity;

    public ActivityActionRunnable2(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runAction0((Live2dMainActivity) this.activity);
                return;
            case 1:
                Live2dMainActivity.runAction1((Live2dMainActivity) this.activity);
                return;
            case 2:
                Live2dMainActivity.runAction2((Live2dMainActivity) this.activity);
                return;
            case 3:
                Live2dMainActivity.runAction3((Live2dMainActivity) this.activity);
                return;
            case 4:
                Live2dMainActivity.runAction4((Live2dMainActivity) this.activity);
                return;
            case 5:
                Live2dMainActivity.runAction5((Live2dMainActivity) this.activity);
                return;
            case 6:
                Live2dMainActivity.runAction6((Live2dMainActivity) this.activity);
                return;
            default:
                // Any mode outside 0 to 6 lands here, including negative values.
                Live2dMainActivity.runDelegateAction((LAppDelegate) this.activity);
                return;
        }
    }
}
