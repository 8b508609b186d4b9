/*
 * Extracts an item's rank as an int key for ordering AppInfoSet entries; elements of other types
 * fail the cast.
 */
package app.launcher2;

import iteminfo.AppInfoSet;

import java.util.function.ToIntFunction;

public final class ItemRankFunction implements ToIntFunction {
    public final int applyAsInt(Object obj) {
        AppInfoSet item = (AppInfoSet) obj;
        return item.rank;
    }
}
