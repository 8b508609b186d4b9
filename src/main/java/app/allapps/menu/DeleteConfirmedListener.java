/*
 * Gathers the values spread over DeleteConfirmRunnable and its BookmarkStatsRunnable, and starts
 * DeleteBookmarkTask in the background with them.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.Bookmark;
import app.files.ThreadUtils;
import app.popup.anim.ConfirmListener;

/**
 * Starts deleting the bookmark folder once the user confirms.
 */
public final class DeleteConfirmedListener implements ConfirmListener {

    public final DeleteConfirmRunnable runnable;

    public DeleteConfirmedListener(DeleteConfirmRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        DeleteConfirmRunnable r = runnable;
        BookmarkStatsRunnable s = r.statsRunnable;
        AllAppsContainerView container = s.container;
        Bookmark bookmark = s.bookmark;
        String parentPath = r.parentPath;
        String title = r.title;
        String path = r.path;
        boolean deleteFiles = s.deleteFiles;
        // Nothing starts when the bookmark is null. The paths and deleteFiles pass through
        // unchanged from the earlier steps.
        if (bookmark != null)
            ThreadUtils.runInBackground(new DeleteBookmarkTask(container, parentPath, title, path, deleteFiles));
    }
}
