/*
 * Header entry of type 1 that also counts its items. contentCount is the number of items whose
 * info is non-null (ItemTypeFilter kind 0), and headerCount is the rest. copy returns the same
 * object when it is already pinned, otherwise a new pinned header with the same source, title and
 * items. Equality and hashing use items, source, title and pinned; they leave out the counts,
 * which are derived from items.
 */
package app.content;

import app.launcher2.WidgetItem;
import app.source.ContentSource;
import app.text.StringFormatter;

import java.util.List;
import java.util.Objects;

public final class HeaderItem extends ContentItem implements ContentItem.Duplicable {
    public final int contentCount;
    public final int headerCount;
    public final boolean pinned;

    public HeaderItem(
            final ContentSource source, final String title, final List<WidgetItem> items,
            boolean pinned) {
        super(source, title, items);
        // Example: 5 items, 3 of them with non-null info, give contentCount 3 and headerCount 2.
        // The max with 0 keeps headerCount from falling below zero.
        this.contentCount = (int) items.stream().filter(new ItemTypeFilter(0))
                .count();
        this.headerCount = Math.max(0, items.size() - this.contentCount);
        this.pinned = pinned;
    }

    public HeaderItem() {
        super(null, null, null);
        throw null;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final ContentItem copy() {
        // The new header recomputes both counts from items. The ContentItem constructor sorts
        // those items into another list.
        return this.pinned ? this : new HeaderItem(
                this.source, this.title, this.items, true);
    }

    @Override
    public final boolean equals(Object item) {
        if (!(item instanceof HeaderItem)) return false;
        HeaderItem other = (HeaderItem) item;
        // The counts are not compared, since equal items always yield equal counts.
        return this.items.equals(other.items) && this.source.equals(other.source) &&
                this.title.equals(other.title) && this.pinned == other.pinned;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.items, this.source, this.title, this.pinned);
    }

    @Override
    public final String toString() {
        StringBuilder sb = StringFormatter.builder("Header:");
        sb.append(this.source.sourceId);
        sb.append(":");
        sb.append(this.items.size());
        return sb.toString();
    }
}
