/*
 * Kicks the all-apps container's edge effect when an animation starts, so the overscroll glow
 * reacts to the remaining travel of a slide.
 */
package app.allapps.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class AbsorbAnimListener extends AnimatorListenerAdapter {
    private final AllAppsContainerView container;
    private final float fromValue;
    private final float offset;

    public AbsorbAnimListener(AllAppsContainerView c, float f, float o) {
        this.container = c;
        this.fromValue = f;
        this.offset = o;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        float durationFactor = 1.7f;
        // Remaining travel is (1 - fromValue) times the container height, spread over 1.7 times
        // the duration, plus offset; Math.min caps the sum at zero. The velocity is at least 1000:
        // with fromValue 1 and offset 0 the distance is 0 and the absorb value is 1000.
        float distance = Math.min(0, (1f - fromValue) * container.getHeight() / (animation
                .getDuration() * durationFactor) + offset);
        container.edgeEffect.onAbsorb(Math.max(1000, Math.abs(Math.round(distance * 1200.0f))));
        container.invalidate();
    }
}
