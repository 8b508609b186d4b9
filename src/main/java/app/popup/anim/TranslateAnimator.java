/*
 * initAnimator records the translation the laid-out view rests at, then move pushes the view one
 * full measured size past that position toward its edge. animateShow returns it to the recorded
 * spot, and animateDismiss works out the same offscreen offset again.
 */
package app.popup.anim;

import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides the content in from the screen edge named by gravity (LEFT, RIGHT or BOTTOM) and back
 * out on dismiss.
 */
public class TranslateAnimator extends PopupAnimator {
    public final int gravity;
    float shownX;
    float shownY;

    public TranslateAnimator(View targetView, int animationDuration, int gravity) {
        // No PopupAnimation is passed; gravity carries the direction instead.
        super(targetView, animationDuration, null);
        this.gravity = gravity;
    }

    @Override
    public void initAnimator() {
        shownX = targetView.getTranslationX();
        shownY = targetView.getTranslationY();
        move(targetView);
    }

    void move(View v) {
        if (gravity == Gravity.BOTTOM) {
            v.setTranslationY(shownY + v.getMeasuredHeight());
        } else {
            // Any gravity other than BOTTOM moves horizontally: LEFT shifts by minus the width and
            // everything else, RIGHT included, by plus the width. For example, width 400 with
            // shownX 0 gives -400 or 400.
            v.setTranslationX(shownX + (gravity == Gravity.LEFT ? -v.getMeasuredWidth() : v.getMeasuredWidth()));
        }
    }

    @Override
    public void animateShow() {
        targetView.animate().translationX(shownX).translationY(shownY).setDuration(animationDuration)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void animateDismiss() {
        float x = gravity == Gravity.BOTTOM ? shownX : shownX + (gravity == Gravity.LEFT ? -targetView.getMeasuredWidth() : targetView.getMeasuredWidth());
        float y = gravity == Gravity.BOTTOM ? shownY + targetView.getMeasuredHeight() : shownY;
        targetView.animate().translationX(x).translationY(y).setDuration(animationDuration).setInterpolator(null).start();
    }
}
