package app.launcher.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * The interpolators of the state animations.
 */
public final class Interpolators {

    public static final LinearInterpolator LINEAR = new LinearInterpolator();
    public static final DecelerateInterpolator DEACCEL = new DecelerateInterpolator();
    // Settling after a fling: a fast fling eases out harder than a slow one
    public static final TimeInterpolator FAST_FLING = new DecelerateInterpolator(2f);
    public static final TimeInterpolator SLOW_FLING = new DecelerateInterpolator(1.5f);

    /**
     * Runs interpolator within [start, end] of the progress; before start it gives 0, after end 1.
     */
    public static Interpolator clampToProgress(float start, float end, Interpolator interpolator) {
        return t -> t < start ? 0f : t > end ? 1f : interpolator.getInterpolation((t - start) / (end - start));
    }
}
