/*
 * Runs one of nine activity steps chosen by the mode. run() passes only the bound activity to
 * runStep0 through runStep8 and then returns, so any result or error comes from the step itself.
 */
package com.alvaza.browser.live2d;

public final class ActivityStepRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity activity;

    public ActivityStepRunnable(Live2dMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Modes 0 to 7 map one-to-one to runStep0 through runStep7. Mode 8 and any other value,
        // such as 12, run runStep8.
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runStep0(this.activity);
                return;
            case 1:
                Live2dMainActivity.runStep1(this.activity);
                return;
            case 2:
                Live2dMainActivity.runStep2(this.activity);
                return;
            case 3:
                Live2dMainActivity.runStep3(this.activity);
                return;
            case 4:
                Live2dMainActivity.runStep4(this.activity);
                return;
            case 5:
                Live2dMainActivity.runStep5(this.activity);
                return;
            case 6:
                Live2dMainActivity.runStep6(this.activity);
                return;
            case 7:
                Live2dMainActivity.runStep7(this.activity);
                return;
            default:
                Live2dMainActivity.runStep8(this.activity);
                return;
        }
    }
}
