/*
 * Interface for floating items that can be shown, hidden, refreshed and queried; isVisible
 * defaults to isExpanded.
 */
package app.allapps.menu;

import android.view.View;

public interface FloatingItem {
    static final FloatingItem[] EMPTY = new FloatingItem[0];

    default boolean isVisible() {
        boolean isExpanded = this.isExpanded();
        return isExpanded;
    }

    View getView();

    void hide();

    int getType();

    boolean isAnimating();

    boolean isExpanded();

    void refresh();

    void show();
}
