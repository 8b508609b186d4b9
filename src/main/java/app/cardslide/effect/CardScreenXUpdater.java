package app.cardslide.effect;

import com.alvaza.browser.cardslide.CardItemView;
import com.alvaza.browser.cardslide.CardSlidePanel;

import y3.b_2;
import y3.c;

public final class CardScreenXUpdater extends b_2 {
    public final CardItemView itemView;

    public CardScreenXUpdater(CardItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void d(c spring) {
        // The spring value is cast to int, truncating toward zero: 12.9 becomes 12 and -3.7
        // becomes -3.
        int x = (int)spring.c.a;
        itemView.setScreenX(x);
        CardSlidePanel parent = itemView.parentView;
        if (parent != null) {
            parent.getClass();
        }
    }
}
