/*
 * Grid content entry of type 3 that adds a maximum span size to ContentItem's source, title and
 * sorted items. Equality and hashing cover items, source, title and span size, so two grids that
 * differ only in span are unequal. toString reports the source id, item count and span.
 */
package app.content;

import app.launcher2.WidgetItem;
import app.source.ContentSource;
import app.text.StringFormatter;

import java.util.List;
import java.util.Objects;

public final class GridContent extends ContentItem {
    public final int maxSpanSize;

    public GridContent(
            final ContentSource source, final String title, final List<WidgetItem> items,
            final int maxSpanSizeInCells) {
        super(source, title, items);
        this.maxSpanSize = maxSpanSizeInCells;
    }

    public GridContent() {
        super(null, null, null);
        throw null;
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final boolean equals(Object item) {
        if (!(item instanceof GridContent)) return false;
        GridContent other = (GridContent) item;
        // equals and hashCode read the same four fields, so equal grids hash alike. A null source
        // or title in this object throws here.
        return this.items.equals(other.items) && this.source.equals(other.source) &&
                this.title.equals(other.title) &&
                this.maxSpanSize == other.maxSpanSize;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.items, this.source, this.title, this.maxSpanSize);
    }

    @Override
    public final String toString() {
        StringBuilder sb = StringFormatter.builder("Content:");
        // After the builder's prefix come the source id, ':' and the item count, for example s1:4,
        // followed by the span label and value.
        sb.append(this.source.sourceId);
        sb.append(":");
        sb.append(this.items.size());
        sb.append(" maxSpanSizeInCells: ");
        sb.append(this.maxSpanSize);
        return sb.toString();
    }
}
