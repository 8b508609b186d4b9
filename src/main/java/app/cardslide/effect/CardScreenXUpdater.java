/*
 * Spring listener that copies a rebound spring's current value onto a card's horizontal screen
 * position on each update, so the spring's motion drives the card's X movement.
 */
package app.cardslide.effect;

import com.alvaza.browser.cardslide.CardItemView;
import com.alvaza.browser.cardslide.CardSlidePanel;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

public final class CardScreenXUpdater extends SimpleSpringListener {
    public final CardItemView itemView;

    public CardScreenXUpdater(CardItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void onSpringUpdate(Spring spring) {
        // The double value is truncated toward zero, so 12.9 becomes 12.
        int x = (int)spring.getCurrentValue();
        itemView.setScreenX(x);
        CardSlidePanel parent = itemView.parentView;
        if (parent != null) {
            parent.getClass();
        }
    }
}
