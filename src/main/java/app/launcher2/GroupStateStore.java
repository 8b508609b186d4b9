package app.launcher2;

import java.util.ArrayList;

import iteminfo.IconPackConfig;

/**
 * Splits items into those shown with a page (on it, or in the hotseat, which every page shows)
 * and all the others.
 */
public final class GroupStateStore {
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    public static void split(int pageId, ArrayList<? extends IconPackConfig> items, ArrayList current, ArrayList other) {
        for (IconPackConfig item : items) {
            boolean shown = item.container == CONTAINER_HOTSEAT
                    || (item.container == CONTAINER_DESKTOP && item.screenId == pageId);
            (shown ? current : other).add(item);
        }
    }
}
