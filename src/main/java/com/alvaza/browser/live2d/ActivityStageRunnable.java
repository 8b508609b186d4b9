/*
 * Runs one of ten activity steps chosen by the mode. Each step is a no-argument static call on
 * Live2dMainActivity that takes only the bound activity.
 */
package com.alvaza.browser.live2d;

public final class ActivityStageRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity activity;

    public ActivityStageRunnable(Live2dMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 3 calls runAction1, the same method that ActivityActionRunnable2 runs for its mode
        // 1. Any mode outside 0 to 8 runs runStage9.
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runStage0(this.activity);
                return;
            case 1:
                Live2dMainActivity.runStage1(this.activity);
                return;
            case 2:
                Live2dMainActivity.runStage2(this.activity);
                return;
            case 3:
                Live2dMainActivity.runAction1(this.activity);
                return;
            case 4:
                Live2dMainActivity.runStage4(this.activity);
                return;
            case 5:
                Live2dMainActivity.runStage5(this.activity);
                return;
            case 6:
                Live2dMainActivity.runStage6(this.activity);
                return;
            case 7:
                Live2dMainActivity.runStage7(this.activity);
                return;
            case 8:
                Live2dMainActivity.runStage8(this.activity);
                return;
            default:
                Live2dMainActivity.runStage9(this.activity);
                return;
        }
    }
}
