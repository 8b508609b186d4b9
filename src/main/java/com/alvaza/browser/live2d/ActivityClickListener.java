/*
 * Forwards view clicks to one of seven Live2dMainActivity handlers, chosen by the mode given at
 * construction, and passes along the bound activity and the clicked view.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final Live2dMainActivity activity;
    /**
     * Values 0 to 5 map to onActivityViewClick0 through onActivityViewClick5. Any other value, for
     * example 6 or -1, maps to onActivityViewClick6.
     */
    public final int mode;

    public ActivityClickListener(Live2dMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.onActivityViewClick0(this.activity, view);
                return;
            case 1:
                Live2dMainActivity.onActivityViewClick1(this.activity, view);
                return;
            case 2:
                Live2dMainActivity.onActivityViewClick2(this.activity, view);
                return;
            case 3:
                Live2dMainActivity.onActivityViewClick3(this.activity, view);
                return;
            case 4:
                Live2dMainActivity.onActivityViewClick4(this.activity, view);
                return;
            case 5:
                Live2dMainActivity.onActivityViewClick5(this.activity, view);
                return;
            default:
                Live2dMainActivity.onActivityViewClick6(this.activity, view);
                return;
        }
    }
}
