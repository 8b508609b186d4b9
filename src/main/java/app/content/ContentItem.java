/*
 * Base for listed content entries, each holding a source, a title and its widget items. At
 * construction the items are copied into a new list sorted by WidgetPreviewComparator, so later
 * changes to the caller's list are not seen. Subclasses report their kind through getType, and
 * Duplicable lets some of them produce pinned copies.
 */
package app.content;

import app.launcher2.WidgetItem;
import app.source.ContentSource;
import app.sort.WidgetPreviewComparator;

import java.util.List;
import java.util.stream.Collectors;

public abstract class ContentItem {
    public final ContentSource source;
    public final String title;
    public final List<WidgetItem> items;

    public ContentItem(
            final ContentSource source, final String title, final List<WidgetItem> items) {
        this.source = source;
        this.title = title;
        // A null items list throws at stream(). The stored list is a freshly collected one, not
        // the argument.
        this.items = items.stream()
                .sorted(new WidgetPreviewComparator())
                .collect(Collectors.toList());
    }

    public abstract int getType();

    public interface Duplicable<T extends ContentItem & Duplicable<T>> {


        T copy();
    }
}
