package app.launcher.overview;

import android.view.animation.Interpolator;

import app.anim.AnimatorController;

/**
 * Used to pass state change configuration to various animations associated with the transition.
 */
public class AnimationConfig {

    // Optional interpolator per animation component; null means the caller's default is used.
    public final Interpolator[] interpolators = new Interpolator[15];

    public int mode = 0;

    public boolean enabled;
    public long duration;
    // The controller of the user-controlled animation under way, null when none runs
    public AnimatorController controller;

    /**
     * animComponent must be 0 to 14; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final Interpolator getInterpolator(int animComponent, Interpolator defaultInterpolator) {
        Interpolator interpolator = interpolators[animComponent];
        return interpolator != null ? interpolator : defaultInterpolator;
    }
}
