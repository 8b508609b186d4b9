/*
 * initAnimator collapses the view to zero scale along one axis, pivoting on the edge it unrolls
 * from, and animateShow grows both axes back to 1. It must run after measurement because the
 * bottom pivot uses the measured height.
 */
package app.popup.anim;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Unrolls the content from one edge (left, top or bottom, from the animation's name) while it
 * fades in, and rolls it back on dismiss.
 */
public class ScrollAlphaAnimator extends PopupAnimator {

    public ScrollAlphaAnimator(View targetView, int animationDuration, PopupAnimation popupAnimation) {
        super(targetView, animationDuration, popupAnimation);
    }

    @Override
    public void initAnimator() {
        targetView.setAlpha(0f);
        if (popupAnimation == PopupAnimation.ScrollAlphaFromLeft) {
            targetView.setPivotX(0f);
            targetView.setScaleX(0f);
        } else {
            // For ScrollAlphaFromBottom the pivot sits on the bottom edge, so a 300 px tall view
            // grows upward from y = 300. Top and any other value pivot at y = 0.
            targetView.setPivotY(popupAnimation == PopupAnimation.ScrollAlphaFromBottom ? targetView.getMeasuredHeight() : 0f);
            targetView.setScaleY(0f);
        }
    }

    @Override
    public void animateShow() {
        targetView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(animationDuration)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void animateDismiss() {
        boolean horizontal = popupAnimation == PopupAnimation.ScrollAlphaFromLeft;
        targetView.animate().alpha(0f).scaleX(horizontal ? 0f : 1f).scaleY(horizontal ? 1f : 0f)
                .setDuration(animationDuration).setInterpolator(new DecelerateInterpolator()).start();
    }
}
