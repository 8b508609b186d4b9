package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealView;

    public CircularRevealAnimatorListener(CircularRevealWidget revealView) {
        super();
        this.revealView = revealView;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the cache is still dropped when the reveal is cut
     * short.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        this.revealView.destroyCircularRevealCache();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.revealView.buildCircularRevealCache();
    }
}
