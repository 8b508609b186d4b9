/*
 * Runs a callback only when an animation finishes normally, by tracking cancellation between start
 * and end.
 */
package app.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Runs the action when the animation ends without having been cancelled.
 */
public class AnimationSuccessListener extends AnimatorListenerAdapter {

    public final Runnable action;
    public boolean cancelled;

    public AnimationSuccessListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset on each start, so a listener reused across runs is not blocked by an earlier
        // cancel.
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator calls onAnimationCancel before onAnimationEnd, so a cancelled run skips the
        // action.
        if (!cancelled) {
            action.run();
        }
    }
}
