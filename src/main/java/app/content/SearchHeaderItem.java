/*
 * Search header entry of type 2 with a pinned flag. copy returns the object itself when pinned,
 * otherwise a pinned copy with the same source, title and items. Equality and the hash both use
 * items, source, title and pinned, so equal objects hash alike.
 */
package app.content;

import app.launcher2.WidgetItem;
import app.source.ContentSource;
import app.text.StringFormatter;

import java.util.List;

public final class SearchHeaderItem extends ContentItem implements ContentItem.Duplicable {
    public final boolean pinned;

    public SearchHeaderItem(
            final ContentSource source, final String title, final List<WidgetItem> items,
            final boolean pinned) {
        super(source, title, items);
        this.pinned = pinned;
    }

    public SearchHeaderItem() {
        super(null, null, null);
        throw null;
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final ContentItem copy() {
        // The copy is built through the ContentItem constructor, which sorts the items into a new
        // list.
        return this.pinned ? this : new SearchHeaderItem(
                this.source, this.title, this.items, true);
    }

    @Override
    public final boolean equals(Object item) {
        if (!(item instanceof SearchHeaderItem)) return false;
        SearchHeaderItem other = (SearchHeaderItem) item;
        return this.items.equals(other.items) && this.source.equals(other.source) &&
                this.title.equals(other.title) && this.pinned == other.pinned;
    }

    @Override
    public final int hashCode() {
        // The hash folds items, source, title and pinned together with the multiplier 31. The
        // pinned flag adds 1 only in the last step, so a pinned item and an otherwise equal
        // unpinned one differ by exactly 1.
        int h = this.items.hashCode();
        h = 31 * h + this.source.hashCode();
        h = 31 * h + this.title.hashCode();
        return 31 * h + (this.pinned ? 1 : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = StringFormatter.builder("SearchHeader:");
        sb.append(this.source.sourceId);
        sb.append(":");
        sb.append(this.items.size());
        return sb.toString();
    }
}
