package app.launcher2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.content.ContentItem;
import app.content.SearchHeaderItem;
import app.search.TextMatcher;

/**
 * Collects the widget search's results (kind 2, the only one built): an app header whose title
 * matches the query comes with all its widgets, another with the widgets whose title matches.
 */
public final class ItemCollector implements Consumer<Object> {
    public final String query;
    public final int kind;
    public final ArrayList results;
    private final TextMatcher.CollatorHolder collator = new TextMatcher.CollatorHolder();

    public ItemCollector(String query, int kind, ArrayList results) {
        this.query = query;
        this.kind = kind;
        this.results = results;
    }

    @Override
    public final void accept(Object obj) {
        ContentItem header = (ContentItem) obj;
        if (TextMatcher.matches(query, header.title, collator)) {
            results.add(new SearchHeaderItem(header.source, header.title, header.items, false));
            return;
        }
        List<WidgetItem> matching = header.items.stream()
                .filter(item -> TextMatcher.matches(query, item.title, collator)).collect(Collectors.toList());
        if (!matching.isEmpty()) {
            results.add(new SearchHeaderItem(header.source, header.title, matching, false));
        }
    }
}
