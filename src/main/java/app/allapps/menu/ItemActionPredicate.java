/*
 * Predicate whose test calls onChanged on the observer it receives; the constructor's int argument
 * is not stored.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsObserver;

import java.util.function.Predicate;

public final class ItemActionPredicate implements Predicate {

    // Notifies each observer and never removes it.
    @Override
    public final boolean test(Object obj) {
        AllAppsObserver item = (AllAppsObserver) obj;
        item.onChanged();
        return false;
    }

    public ItemActionPredicate(int i) {}
}
