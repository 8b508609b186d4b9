/*
 * Routes clicks from up to six buttons to Live2dMainActivity. Each instance binds the activity and
 * a mode, and onClick forwards the activity and the clicked view to the handler that the mode
 * selects.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ActivityButtonClickListener implements View.OnClickListener {
    public final Live2dMainActivity activity;
    /**
     * Modes 0 to 4 pick their own handlers, and any other value, including 5, uses onButtonClick5.
     */
    public final int mode;

    public ActivityButtonClickListener(Live2dMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.onButtonClick0(this.activity, view);
                return;
            case 1:
                Live2dMainActivity.onButtonClick1(this.activity, view);
                return;
            case 2:
                Live2dMainActivity.onButtonClick2(this.activity, view);
                return;
            case 3:
                Live2dMainActivity.onButtonClick3(this.activity, view);
                return;
            case 4:
                Live2dMainActivity.onButtonClick4(this.activity, view);
                return;
            default:
                Live2dMainActivity.onButtonClick5(this.activity, view);
                return;
        }
    }
}
