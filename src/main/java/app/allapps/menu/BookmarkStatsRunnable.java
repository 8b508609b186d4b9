/*
 * Runs off the main thread. It builds the full path of a bookmark folder and counts the subfolders
 * and files stored under it. It then posts a DeleteConfirmRunnable to the main thread with a
 * message that joins the delete prompt and those counts. It returns silently when there is no
 * database or the path is empty.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.StringUtils;
import app.files.ThreadUtils;

/**
 * Counts what a bookmark folder holds and asks for confirmation before deleting it.
 */
public final class BookmarkStatsRunnable implements Runnable {
    public final AllAppsContainerView container;
    public final Bookmark bookmark;
    /**
     * Carried through to DeleteConfirmedListener, which hands it on to DeleteBookmarkTask.
     */
    public final boolean deleteFiles;

    public BookmarkStatsRunnable(AllAppsContainerView container, Bookmark bookmark, boolean deleteFiles) {
        this.container = container; this.bookmark = bookmark; this.deleteFiles = deleteFiles;
    }

    @Override public void run() {
        if (DatabaseProvider.database == null) return;
        final String folderName = bookmark.getTrimmedTitle();
        // A missing parent path counts as "", so buildPath still gets a non-null parent.
        final String parentPath = StringUtils.isEmpty(bookmark.folderPath) ? "" : bookmark.folderPath;
        final String folderPath = AllAppsContainerView.buildPath(parentPath, folderName);
        if (StringUtils.isEmpty(folderPath)) return;
        int folderCount = ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao())
                .countFolders(folderPath);
        int fileCount = ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao())
                .countFiles(folderPath);
        // The second number is the total. For example, 3 subfolders and 5 files give the arguments
        // 8, 3, 5.
        String statsText = container.activity.getString(R.string.bookmark_stats_format,
                folderName, folderCount + fileCount, folderCount, fileCount);
        String message = container.activity.getString(R.string.confirm_delete, folderName) + "\n" + statsText;
        // Passes itself so the confirm chain can reach the container, the bookmark and the
        // deleteFiles flag.
        ThreadUtils.runOnMainThread(new DeleteConfirmRunnable(this, message, parentPath, folderName, folderPath));
    }
}
