/*
 * Predicate over widget items: it casts each element to WidgetItem and keeps it when
 * TextMatcher.matches accepts the item's title for the stored query and collator holder. Any
 * element that is not a WidgetItem throws ClassCastException.
 */
package app.search2;

import java.util.function.Predicate;

import app.launcher2.WidgetItem;
import app.search.TextMatcher;

public final class FilterPredicate implements Predicate {
    public final String query;
    public final TextMatcher.CollatorHolder matcher;

    public FilterPredicate(String query, TextMatcher.CollatorHolder matcher) {
        this.query = query;
        this.matcher = matcher;
    }

    @Override
    public final boolean test(Object obj) {
        String query = this.query;
        TextMatcher.CollatorHolder matcher = this.matcher;
        String title = ((WidgetItem) obj).title;
        return TextMatcher.matches(query, title, matcher);
    }
}
