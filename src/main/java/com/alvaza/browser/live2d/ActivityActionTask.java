/*
 * Packages one deferred action on the main activity or a popup helper as a Runnable. The
 * constructor fixes a mode and a target, and run() later uses that mode to pick one static method
 * of Live2dMainActivity or Live2dMainActivity$18, passing it the target. No other state is kept,
 * so every call to run() repeats the same action.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;


/**
 *  A generic task that executes a method for the activity.
 * It uses a switch to determine which method to call.
 */
public final class ActivityActionTask implements Runnable {
    
    
    /**
     * Selects the call made in run(). It is final, so one instance always performs the same
     * action.
     */
    public final int mode;
    public final Object target;
    
    
    /**
     * target is cast at run time. Modes 0 to 10 require a Live2dMainActivity, and any other value,
     * including negatives, requires a Live2dMainActivity$18.
     */
    public ActivityActionTask(int mode, Object target) {
        
        this.mode = mode;
        this.target = target;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.refreshModelView((Live2dMainActivity) target);
                break;
            case 1:
                Live2dMainActivity.hideLoading((Live2dMainActivity) target);
                break;
            case 2:
                Live2dMainActivity.showLoading((Live2dMainActivity) target);
                break;
            case 3:
                Live2dMainActivity.resetTransform((Live2dMainActivity) target);
                break;
            case 4:
                Live2dMainActivity.reloadCurrentModel((Live2dMainActivity) target);
                break;
            case 5:
                Live2dMainActivity.stopDance((Live2dMainActivity) target);
                break;
            case 6:
                Live2dMainActivity.startDance((Live2dMainActivity) target);
                break;
            case 7:
                Live2dMainActivity.updateToolbar((Live2dMainActivity) target);
                break;
            case 8:
                Live2dMainActivity.dismissPopups((Live2dMainActivity) target);
                break;
            // Modes 8 and 9 both end in dismissPopups, so callers may pass either value for the
            // same effect.
            case 9:
                Live2dMainActivity.dismissPopups((Live2dMainActivity) target);
                break;
            case 10:
                Live2dMainActivity.restoreState((Live2dMainActivity) target);
                break;
            // Every mode outside 0 to 10 lands here. A target that is not a Live2dMainActivity$18
            // throws ClassCastException only when run() executes, not at construction.
            default:
                Live2dMainActivity$18.onPopupDismissed((Live2dMainActivity$18) target);
        }
    }
    
}
