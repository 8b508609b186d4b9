/*
 * Refreshes the workspace deep-shortcut items of one package and user after that package's
 * shortcuts change. It gathers the matching items under the snapshot lock and re-queries the
 * system for their ids. Items whose shortcut is still pinned are updated, and items whose ids are
 * no longer returned as pinned are deleted. When forceRefresh is set, it also updates the
 * snapshot's shortcut map and dispatches a copy of it.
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
import utils.PackageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class ShortcutUpdateTask extends AbstractBindTask {

    public final List<ShortcutInfo> shortcuts;
    public final String packageName;
    public final UserHandle user;
    public final boolean forceRefresh;

    public ShortcutUpdateTask(String packageName, List<ShortcutInfo> shortcuts, UserHandle user, boolean forceRefresh) {
        this.packageName = packageName;
        this.shortcuts = shortcuts;
        this.user = user;
        this.forceRefresh = forceRefresh;
    }

    public final void onExecute(com.android.launcher3.l0_2 context, ItemSnapshot snapshot, DataStore dataStore) {
        Context ctx = context.a;
        ArrayList<AppInfoSet> matches = new ArrayList<>(); synchronized (snapshot) {
            snapshot.forEachItem(this.user, new ShortcutItemCollector(this, matches, 0));
        }

        if (!matches.isEmpty()) {
            // An empty update for a package that is no longer installed for this user returns
            // here, skipping both the item update and the refresh below.
            if (shortcuts.isEmpty() && new PackageHelper(context.a).getAppInfo(0, this.user, this.packageName) == null) {
                return;
            }
            // The ids are gathered from the matching items and deduplicated before the query.
            List<String> shortcutIds = (List<String>) matches.stream().map(new com.android.launcher3.b_2(3)).distinct().collect(Collectors.toList());
            UserHandle manager = this.user;
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();

            String pkgName = this.packageName;
            // Without a package name, the query is not restricted by package or by id.
            if(pkgName != null){
                query.setPackage(pkgName);
                query.setShortcutIds(shortcutIds);
            }
            ShortcutList shortcuts;
            // Missing shortcut permission, a SecurityException or an IllegalStateException all
            // fall back to ShortcutList.DEFAULT instead of failing the task.
            if (!PackageHelper.hasShortcutPermission(ctx)) {
                shortcuts = ShortcutList.DEFAULT;
            } else {
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                try {
                    shortcuts = new ShortcutList(ctx.getSystemService(LauncherApps.class).getShortcuts(query, manager));
                } catch (SecurityException | IllegalStateException ignored) {
                    shortcuts = ShortcutList.DEFAULT;
                }
            }
            // This starts from every requested id, and each pinned result removes its own. With
            // ids a, b and c and pinned results a and c, only b is left for deletion.
            HashSet<String> missingIds = new HashSet<>(shortcutIds);
            ArrayList itemInfos = new ArrayList<>();
            for (ShortcutInfo shortcutInfo : shortcuts) {
                if (!shortcutInfo.isPinned()) continue;
                String shortcutId = shortcutInfo.getId();
                missingIds.remove(shortcutId);
                // Every matching item accepted for this id is updated from the ShortcutInfo and
                // added to itemInfos.
                matches.stream().filter(new UrlMatcher(shortcutId, 0)).forEach(new ShortcutItemUpdater(shortcutInfo, ctx, context, itemInfos));
            }
            filterAndPost(itemInfos);
            if (!missingIds.isEmpty()) {
                Set<ShortcutKey> missingInfos = (Set) missingIds.stream()
                        .map(new MultiFunction(0, this))
                        .collect(Collectors.toSet());

                // The leftover ids become keys with this task's package and user, and the items
                // matching those keys are deleted.
                deleteMatching(new ContextHolder(8, missingInfos));
            }
        }
        boolean b = this.forceRefresh;
        if (b) {
            String pkgName = this.packageName;
            UserHandle userHandle = this.user;
            // The shortcut list passed at construction is written into the snapshot for this
            // package and user.
            snapshot.updateShortcuts(pkgName, shortcuts, userHandle);

            // A copy of the map is dispatched, so the receiver's map does not change with later
            // changes to the snapshot's map.
            HashMap newSnapshot = new HashMap<>(snapshot.deepShortcutMap);
            dispatch(new ActivityHolder(1, newSnapshot));
        }
    }
}
