/*
 * Visits each item of one user during UserShortcutTask and handles deep-shortcut items. When a
 * pinned-shortcut lookup is available, it refreshes each item from its current ShortcutInfo or
 * records the item's key as missing. Otherwise it only flags the item. Handled items are collected
 * for posting.
 */
package app.launcher2;

import android.content.Context;
import android.content.pm.ShortcutInfo;

import deepshortcuts.ShortcutKey;
import icons.IconStore;
import iteminfo.AppInfoSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Consumer;

public final class ShortcutConsumer implements Consumer {

    public final HashMap<ShortcutKey, ShortcutInfo> existing;
    public final HashSet<ShortcutKey> missing;
    public final Context context;
    public final com.android.launcher3.l0_2 launcherContext;
    public final ArrayList<AppInfoSet> results;
    public final UserShortcutTask owner;
    public ShortcutConsumer(UserShortcutTask owner, HashMap<ShortcutKey, ShortcutInfo> predicate1, HashSet<ShortcutKey> predicate2, Context predicate3, com.android.launcher3.l0_2 predicate4, ArrayList<AppInfoSet> infos) {
        this.owner = owner;
        this.existing = predicate1;
        this.missing = predicate2;
        this.context = predicate3;
        this.launcherContext = predicate4;
        this.results = infos;
    }

    public final void accept(Object obj) {
        AppInfoSet item = (AppInfoSet) obj;
        UserShortcutTask task = owner;
        HashMap<ShortcutKey, ShortcutInfo> map = existing;
        HashSet<ShortcutKey> set = missing;
        Context context = this.context;
        com.android.launcher3.l0_2 appState = launcherContext;
        ArrayList<AppInfoSet> list = this.results;
        int i = item.itemType;
        // Only items of itemType 6 are handled; every other type is ignored.
        if (i == 6) {
            // queryPinned is read from the owner at visit time, so it reflects a failed query that
            // has turned the lookup off.
            boolean b = task.queryPinned;
            if (b) {
                ShortcutKey key = ShortcutKey.fromItem(item);
                ShortcutInfo info = (ShortcutInfo) map.get(key);
                // A shortcut that is no longer pinned is recorded for deletion and is not added to
                // the results.
                if (info == null) {
                    set.add(key);
                    return;
                }

                // -33 is ~32, so this clears only the 32 bit; for example, flags of 42 become 10.
                item.runtimeFlags &= -33;
                item.updateFromShortcut(context, info);
                IconStore iconStore = appState.d;
                iconStore.cacheShortcutIcon(item, info, true, iconStore.defaultOptions);
            } else {
                // Without lookup results, the 32 bit is set instead and the item keeps its stored
                // data.
                item.runtimeFlags |= 32;
            }

            list.add(item);
        }

    }
}
