/*
 * Rebuilds the deep-shortcut state for one user. With queryPinned set, it first fetches the user's
 * pinned shortcuts. It then walks the user's items through ShortcutConsumer to refresh them, flag
 * them or mark them missing, posts the results and deletes the missing ones. Finally it clears
 * this user's entries from the snapshot's shortcut map, refills them from a full query while
 * lookup is still on, and dispatches a copy of the map.
 */
package app.launcher2;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import callbacks.ContextHolder;
import deepshortcuts.ShortcutKey;
import deepshortcuts.ShortcutList;
import iteminfo.AppInfoSet;
import utils.ComponentUserKey;
import utils.PackageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class UserShortcutTask extends AbstractBindTask {

    public final UserHandle user;
    /**
     * Not final, because a failed pinned query turns it off for the rest of this run; that changes
     * how ShortcutConsumer handles items and skips the later full query.
     */
    public boolean queryPinned;
    public UserShortcutTask(UserHandle user, boolean pinned) {
        this.user = user;
        this.queryPinned = pinned;
    }

    public final void onExecute(com.android.launcher3.l0_2 context, ItemSnapshot snapshot, DataStore dataStore) {
        Context ctx = context.a;
        HashMap<ShortcutKey, ShortcutInfo> existing = new HashMap<>(); if (this.queryPinned) {
            UserHandle profile = this.user;
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            ShortcutList shortcuts;
            // Missing permission, a SecurityException or an IllegalStateException yields
            // ShortcutList.DEFAULT.
            if (!PackageHelper.hasShortcutPermission(ctx)) {
                shortcuts = ShortcutList.DEFAULT;
            } else {
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
                try {
                    shortcuts = new ShortcutList(ctx.getSystemService(LauncherApps.class).getShortcuts(query, profile));
                } catch (SecurityException | IllegalStateException ignored) {
                    shortcuts = ShortcutList.DEFAULT;
                }
            }
            // Only a successful result fills the lookup map. Otherwise pinned lookup is switched
            // off rather than treating every item as missing.
            if (shortcuts.wasSuccess()) {
                for (ShortcutInfo info : shortcuts) {
                    existing.put(ShortcutKey.fromInfo(info), info);
                }
            } else {
                this.queryPinned = false;
            }
        }

        ArrayList<AppInfoSet> results = new ArrayList<>(); HashSet<ShortcutKey> missing = new HashSet<>(); synchronized (snapshot) {
            snapshot.forEachItem(this.user, new ShortcutConsumer(this, existing, missing, ctx, context, results));
        }
        filterAndPost(results);

        if (!missing.isEmpty()) {
            deleteMatching(new ContextHolder(8, missing));
        }

        // Removes every map entry for this user through the iterator, so entries of other users
        // are kept.
        Iterator<ComponentUserKey> iterator = snapshot.deepShortcutMap.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().user.equals(this.user)) {
                iterator.remove();
            }
        }
        if (this.queryPinned) {
            UserHandle profile = this.user;
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            ShortcutList shortcuts;
            if (!PackageHelper.hasShortcutPermission(ctx)) {
                shortcuts = ShortcutList.DEFAULT;
            } else {
                // This second query asks for dynamic, pinned and manifest shortcuts, not only
                // pinned ones, to rebuild the map.
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                try {
                    shortcuts = new ShortcutList(ctx.getSystemService(LauncherApps.class).getShortcuts(query, profile));
                } catch (SecurityException | IllegalStateException ignored) {
                    shortcuts = ShortcutList.DEFAULT;
                }
            }

            // Passes null as the package, whereas ShortcutUpdateTask passes its own package.
            snapshot.updateShortcuts(null, shortcuts, profile);
        }
        HashMap newSnapshot = new HashMap<>(snapshot.deepShortcutMap);
        dispatch(new ActivityHolder(1, newSnapshot));
    }
}
