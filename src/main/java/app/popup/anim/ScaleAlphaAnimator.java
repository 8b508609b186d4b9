/*
 * initAnimator must run before animateShow, since it sets the hidden start state (transparent,
 * scale 0.85) that the show animates away from; animateDismiss returns to those same values.
 */
package app.popup.anim;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Grows the content from 85 % around its centre while it fades in; shrinks and fades it out.
 */
public class ScaleAlphaAnimator extends PopupAnimator {
    static final float START_SCALE = 0.85f;

    public ScaleAlphaAnimator(View targetView, int animationDuration) {
        super(targetView, animationDuration, PopupAnimation.ScaleAlphaFromCenter);
    }

    @Override
    public void initAnimator() {
        targetView.setAlpha(0f);
        targetView.setScaleX(START_SCALE);
        targetView.setScaleY(START_SCALE);
    }

    @Override
    public void animateShow() {
        // OvershootInterpolator with tension 1 lets the scale pass 1 briefly before settling back.
        targetView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(animationDuration)
                .setInterpolator(new OvershootInterpolator(1f)).start();
    }

    @Override
    public void animateDismiss() {
        // A null interpolator makes the dismiss run at linear speed.
        targetView.animate().alpha(0f).scaleX(START_SCALE).scaleY(START_SCALE)
                .setDuration(animationDuration).setInterpolator(null).start();
    }
}
