package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.c;

public final class CircularRevealAnimatorListener extends AnimatorListenerAdapter {
    public final c revealView;

    public CircularRevealAnimatorListener(c revealView) {
        super();
        this.revealView = revealView;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so a() still runs when the reveal is cut
     * short.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        this.revealView.a();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.revealView.d();
    }
}
