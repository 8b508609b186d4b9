/*
 * Records property changes as ObjectAnimators instead of applying them, so the same state code can
 * animate; build() plays all collected animators together under one shared duration, which
 * overrides each animator's own.
 */
package app.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Collects the animators of a state change; build() plays them together over duration.
 */
public class PendingAnimation extends PropertySetter {

    public final long duration;
    public final ArrayList<Animator> animators = new ArrayList<>();

    public PendingAnimation(long duration) {
        this.duration = duration;
    }

    public void add(Animator animator) {
        animators.add(animator);
    }

    @Override
    public void setViewAlpha(View view, float alpha, Interpolator interpolator) {
        // Skips a null view or one already at the target alpha, so no empty animation is added.
        if (view == null || view.getAlpha() == alpha) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
        animator.setInterpolator(interpolator);
        add(animator);
    }

    @Override
    public void setFloat(View view, Property<View, Float> property, float value, Interpolator interpolator) {
        // Unlike setViewAlpha, there is no null or equality check: every call adds an animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, value);
        animator.setInterpolator(interpolator);
        add(animator);
    }

    public AnimatorSet build() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The set's duration is applied to each child, for example 300 ms for all of them.
        set.setDuration(duration);
        return set;
    }
}
