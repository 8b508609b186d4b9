package app.popup.anim;

import android.view.View;

/**
 * Moves a popup's content in on show and out on dismiss. initAnimator puts the view in its
 * start state after layout; the two animate methods run for animationDuration ms.
 */
public abstract class PopupAnimator {
    public final View targetView;
    public final int animationDuration;
    public final PopupAnimation popupAnimation;

    public PopupAnimator(View targetView, int animationDuration, PopupAnimation popupAnimation) {
        this.targetView = targetView;
        this.animationDuration = animationDuration;
        this.popupAnimation = popupAnimation;
    }

    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
