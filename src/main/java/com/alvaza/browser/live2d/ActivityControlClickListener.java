/*
 * Lets one listener class serve six controls by binding an activity and a mode. onClick passes the
 * activity and the clicked view to onControlClick0 through onControlClick5.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ActivityControlClickListener implements View.OnClickListener {
    public final Live2dMainActivity activity;
    /**
     * The mode is final, so a listener's handler never changes after construction. Modes above 4
     * or below 0 all reach onControlClick5.
     */
    public final int mode;

    public ActivityControlClickListener(Live2dMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.onControlClick0(this.activity, view);
                return;
            case 1:
                Live2dMainActivity.onControlClick1(this.activity, view);
                return;
            case 2:
                Live2dMainActivity.onControlClick2(this.activity, view);
                return;
            case 3:
                Live2dMainActivity.onControlClick3(this.activity, view);
                return;
            case 4:
                Live2dMainActivity.onControlClick4(this.activity, view);
                return;
            default:
                Live2dMainActivity.onControlClick5(this.activity, view);
                return;
        }
    }
}
