/*
 * Animator update listener that sets an AllAppsTransitionController's progress from the animated
 * value. It also fades an optional container out as the animation runs.
 */
package app.launcher.callback;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import app.allapps.menu.AllAppsTransitionController;

public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final AllAppsTransitionController progressTarget;
    public final ViewGroup container;

    public ProgressAnimatorListener(AllAppsTransitionController progressTarget, ViewGroup container) {
        this.progressTarget = progressTarget;
        this.container = container;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a Float, as produced by ValueAnimator.ofFloat; any other type
        // fails the cast.
        progressTarget.setProgress((float) animation.getAnimatedValue());
        if (container != null) {
            // Alpha is 1 minus the fraction, floored at 0. For example, fraction 0.25 gives alpha
            // 0.75, and 1.0 gives 0.
            container.setAlpha(Math.max(0, 1 - animation.getAnimatedFraction()));
        }
    }
}
