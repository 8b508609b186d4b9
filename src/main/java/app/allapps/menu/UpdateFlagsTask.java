/*
 * Sets or clears one of a bookmark's two pin flags, writes the bookmark on the calling thread,
 * then reloads the container's list on the main thread.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.Bookmark;
import app.bookmark.data.DatabaseProvider;
import app.files.ThreadUtils;

public final class UpdateFlagsTask implements Runnable {

    private final boolean isPrimary;
    private final Bookmark entry;
    private final boolean enabled;
    private final AllAppsContainerView container;

    public UpdateFlagsTask(Bookmark b, AllAppsContainerView c, boolean primary, boolean on) {
        this.container = c;
        this.isPrimary = primary;
        this.entry = b;
        this.enabled = on;
    }

    public final void run() {
        // isPrimary picks isTop, otherwise isFolderTop; the flag is stored as 1 or 0.
        if (isPrimary) {
            entry.isTop = enabled ? 1 : 0;
        } else {
            entry.isFolderTop = enabled ? 1 : 0;
        }
        // The entry object is changed before the write, so any list holding it sees the new flag
        // even before the reload.
        DatabaseProvider.database.getAppInfoDao().updateBookmark(entry);
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                container.reloadBookmarks();
            }
        });
    }
}
