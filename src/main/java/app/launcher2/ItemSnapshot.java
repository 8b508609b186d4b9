package app.launcher2;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import iteminfo.AppInfoSet;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;
import utils.DeferredExecutor;
import utils.IntArray;

/**
 * The loaded home screen model: its items, app widgets and pinned extra items, and a counter
 * that every load takes its number from. Readers lock on the snapshot itself.
 */
public class ItemSnapshot {
    public final ArrayList<IconPackConfig> workspaceItems = new ArrayList<>();
    public final ArrayList<IconPackConfig> widgetItems = new ArrayList<>();
    public final ArrayList<IconPackConfig> extraItems = new ArrayList<>();
    public int loadCounter;

    /**
     * The ids of the desktop pages that hold items, in ascending order.
     */
    public IntArray getPageIds() {
        TreeSet<Integer> ids = new TreeSet<>();
        for (IconPackConfig item : workspaceItems) {
            if (item.container == GroupStateStore.CONTAINER_DESKTOP) {
                ids.add(item.screenId);
            }
        }
        IntArray pageIds = new IntArray();
        pageIds.ensureCapacity(ids.size());
        for (int id : ids) {
            pageIds.values[pageIds.size++] = id;
        }
        return pageIds;
    }

    /**
     * A new item id, one above the highest one in use (folder contents included).
     */
    public int nextId() {
        int max = 0;
        for (IconPackConfig item : workspaceItems) {
            max = Math.max(max, item.id);
            if (item instanceof FolderItem) {
                for (AppInfoSet inner : ((FolderItem) item).contents) {
                    max = Math.max(max, inner.id);
                }
            }
        }
        return max + 1;
    }

    /**
     * The first free cell of the desktop page screenId (its items' and app widgets' cells taken),
     * row by row, in a grid of countX columns and countY rows; null when the page is full.
     */
    public int[] findEmptyCell(int screenId, int countX, int countY) {
        boolean[][] used = new boolean[countX][countY];
        ArrayList<IconPackConfig> placed = new ArrayList<>(workspaceItems);
        placed.addAll(widgetItems);
        for (IconPackConfig item : placed) {
            if (item.container == GroupStateStore.CONTAINER_DESKTOP && item.screenId == screenId) {
                for (int x = item.cellX; x < Math.min(countX, item.cellX + item.spanX); x++) {
                    for (int y = item.cellY; y < Math.min(countY, item.cellY + item.spanY); y++) {
                        used[x][y] = true;
                    }
                }
            }
        }
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (!used[x][y]) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * Puts a new item in the first free cell of the desktop page screenId, or of the first page
     * after it that has one.
     */
    public void addToDesktop(IconPackConfig item, int screenId, int countX, int countY) {
        item.id = nextId();
        moveToFreeCell(item, screenId, countX, countY);
        workspaceItems.add(item);
    }

    private void moveToFreeCell(IconPackConfig item, int screenId, int countX, int countY) {
        int[] cell;
        while ((cell = findEmptyCell(screenId, countX, countY)) == null) {
            screenId++;
        }
        place(item, GroupStateStore.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
    }

    private static void place(IconPackConfig item, long container, int screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
    }

    /**
     * Takes the item out of the desktop, the hotseat or its folder. A folder left with one item is
     * replaced by that item, in the folder's cell.
     */
    public void remove(IconPackConfig item) {
        if (workspaceItems.remove(item)) {
            return;
        }
        for (IconPackConfig other : workspaceItems) {
            if (other instanceof FolderItem && ((FolderItem) other).contents.remove(item)) {
                FolderItem folder = (FolderItem) other;
                if (folder.contents.size() < 2) {
                    workspaceItems.remove(folder);
                    for (AppInfoSet last : folder.contents) {
                        place(last, folder.container, folder.screenId, folder.cellX, folder.cellY);
                        workspaceItems.add(last);
                    }
                } else {
                    for (int i = 0; i < folder.contents.size(); i++) {
                        folder.contents.get(i).order = i;
                    }
                }
                return;
            }
        }
    }

    /**
     * Moves the item to a cell of the desktop (container -100, page screenId) or of the hotseat.
     */
    public void move(IconPackConfig item, long container, int screenId, int cellX, int cellY) {
        remove(item);
        place(item, container, screenId, cellX, cellY);
        workspaceItems.add(item);
    }

    /**
     * Adds the shortcut to the folder, after the ones already in it.
     */
    public void addToFolder(FolderItem folder, AppInfoSet item) {
        if (folder.contents.contains(item)) {
            return;
        }
        remove(item);
        place(item, folder.id, -1, 0, 0);
        item.order = folder.contents.size();
        folder.contents.add(item);
    }

    /**
     * Makes a folder in the cell of target holding target, then dragged.
     */
    public FolderItem createFolder(AppInfoSet target, AppInfoSet dragged) {
        FolderItem folder = new FolderItem();
        // Taken before dragged is removed: its id may be the highest in use
        folder.id = nextId();
        remove(dragged);
        place(folder, target.container, target.screenId, target.cellX, target.cellY);
        workspaceItems.remove(target);
        workspaceItems.add(folder);
        addToFolder(folder, target);
        addToFolder(folder, dragged);
        return folder;
    }

    /**
     * After the grid changed to countX by countY: an app widget larger than the grid is cut to it,
     * the desktop items that no longer fit move to the first free cell of their page, or of a
     * later one; the others stay where they are.
     */
    public void fitToGrid(int countX, int countY) {
        ArrayList<IconPackConfig> items = new ArrayList<>(workspaceItems);
        for (IconPackConfig widget : widgetItems) {
            widget.spanX = Math.min(widget.spanX, countX);
            widget.spanY = Math.min(widget.spanY, countY);
        }
        items.addAll(widgetItems);
        for (IconPackConfig item : items) {
            if (item.container == GroupStateStore.CONTAINER_DESKTOP
                    && (item.cellX + item.spanX > countX || item.cellY + item.spanY > countY)) {
                moveToFreeCell(item, item.screenId, countX, countY);
            }
        }
    }

    /**
     * A view that shows the model's items; each bind step calls one of these on the main thread.
     */
    public interface ItemUpdater {
        int getCurrentPage();

        void startBinding();

        void bindItems(IntArray pageIds);

        void bindItems(java.util.List<IconPackConfig> items);

        void bindWidget(IconPackConfig widget);

        void onFirstPageBound(boolean hasPage);

        void finishBindingItems(int pageIndex);

        void executeOnNextDraw(int pageIndex, DeferredExecutor executor);

        void clearPending();

        /**
         * Binds the model again after it changed.
         */
        void update();
    }
}
