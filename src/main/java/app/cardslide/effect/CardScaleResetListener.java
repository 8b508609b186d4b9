/*
 * Restores a card view to full size when an animation ends, including after a cancel, so a scale
 * effect never leaves the card shrunk or enlarged.
 */
package app.cardslide.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.alvaza.browser.cardslide.CardItemView;

public final class CardScaleResetListener extends AnimatorListenerAdapter {
    public final CardItemView itemView;

    public CardScaleResetListener(CardItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        itemView.setScaleX(1.0F);
        itemView.setScaleY(1.0F);
    }
}
