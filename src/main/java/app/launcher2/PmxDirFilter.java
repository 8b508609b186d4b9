package app.launcher2;

import java.util.Comparator;

import iteminfo.IconPackConfig;

/**
 * Orders items for binding: desktop items before hotseat items, then by page, row and column
 * (cellsPerPage = rows × columns cells per page, columns cells per row).
 */
public final class PmxDirFilter implements Comparator<IconPackConfig> {
    public final int cellsPerPage;
    public final int columns;

    public PmxDirFilter(int cellsPerPage, int columns) {
        this.cellsPerPage = cellsPerPage;
        this.columns = columns;
    }

    @Override
    public int compare(IconPackConfig a, IconPackConfig b) {
        if (a.container != b.container) {
            return a.container == GroupStateStore.CONTAINER_DESKTOP ? -1 : b.container == GroupStateStore.CONTAINER_DESKTOP ? 1 : Long.compare(b.container, a.container);
        }
        return Long.compare(position(a), position(b));
    }

    private long position(IconPackConfig item) {
        return (long) item.screenId * cellsPerPage + (long) item.cellY * columns + item.cellX;
    }
}
