/*
 * Predicate over IconPackConfig items. An item the query does not match passes outright; a
 * matching item passes only if the wrapped predicate accepts the query itself, not the item.
 */
package app.launcher.callback;

import iconpack.IconPackConfig;
import model.WidgetProviderQuery;

import java.util.function.Predicate;

public final class FilteredPredicate implements Predicate {
    public final WidgetProviderQuery first;
    public final Predicate second;

    public FilteredPredicate(WidgetProviderQuery widgetProviderQuery, Predicate predicate) {
        this.first = widgetProviderQuery;
        this.second = predicate;
    }

    @Override
    public final boolean test(Object object) {
        WidgetProviderQuery first = this.first;
        Predicate second = this.second;
        IconPackConfig info = (IconPackConfig) object;
        return !first.matches(info) || second.test(first);
    }
}
