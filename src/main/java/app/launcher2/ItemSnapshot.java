package app.launcher2;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.Executor;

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
    }
}
