/*
 * Hands a callback to one of two activity helpers: mode 0 uses runCallback0 and any other mode
 * uses runCallback1. The callback itself is passed along, not run here.
 */
package com.alvaza.browser.live2d;

public final class CallbackDispatchRunnable implements Runnable {
    public final int mode;
    public final Runnable callback;

    public CallbackDispatchRunnable(int mode, Runnable runnable) {
        this.mode = mode;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runCallback0(this.callback);
                return;
            default:
                Live2dMainActivity.runCallback1(this.callback);
                return;
        }
    }
}
