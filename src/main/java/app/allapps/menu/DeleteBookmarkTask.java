/*
 * Deletes a bookmark or folder row, matched by parent path, title and URL, on a background thread,
 * then reloads the container's list on the main thread. When popLast is set it first leaves the
 * current folder level.
 */
package app.allapps.menu;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.DatabaseProvider;
import app.files.ToastUtils;
import app.files.ThreadUtils;

public final class DeleteBookmarkTask implements Runnable {
    private final String title;
    private final String url;
    private final AllAppsContainerView container;
    private final String parentPath;
    private final boolean popLast;

    public DeleteBookmarkTask(AllAppsContainerView c, String parent, String t, String u, boolean pop) {
        this.container = c;
        this.parentPath = parent;
        this.title = t;
        this.url = u;
        this.popLast = pop;
    }

    public final void run() {
        AppDatabase d = DatabaseProvider.database;
        // Without a database nothing is deleted and no toast is shown.
        if (d == null) {
            return;
        }
        d.getAppInfoDao().deleteFolder(parentPath, title, url);
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                // Pops the top of folderStack, if any, and clears currentFolder so the reload no
                // longer uses that folder; reloadBookmarks must come after this change.
                if (DeleteBookmarkTask.this.popLast) {
                    if (!container.folderStack.isEmpty()) {
                        container.folderStack.remove(container.folderStack.size() - 1);
                    }
                    container.currentFolder = null;
                }
                container.reloadBookmarks();
                ToastUtils.showToast(container.activity.getString(R.string.delete_success));
            }
        });
    }
}
