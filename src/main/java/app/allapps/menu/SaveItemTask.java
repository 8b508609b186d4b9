/*
 * Renames a bookmark folder and keeps everything under it pointing at the new name. It rewrites
 * the folder title in the database and moves the stored paths of the folder's contents from the
 * old full path to the new one. It then saves the bookmark itself. Finally, on the main thread, it
 * patches the panel's folder stack and selection before reloading.
 */
package app.allapps.menu;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.StringUtils;
import app.files.ThreadUtils;
import util.EditTextUtils;

public final class SaveItemTask implements Runnable {
    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;
    public final Bookmark item;
    public final String newTitle;

    public SaveItemTask(com.alvaza.browser.launcher3.allapps.AllAppsContainerView item, Bookmark bookmark, String arg) {
        this.allAppsView = item;
        this.item = bookmark;
        this.newTitle = arg;
    }

    @Override
    public final void run() {
        // A null bookmark ends the task before anything is written.
        if (this.item == null) {
            return;
        }

        String titleTrim = this.item.getTrimmedTitle();
        String folderPathTemp;
        if (StringUtils.isEmpty(this.item.folderPath)) {
            folderPathTemp = "";
        } else {
            folderPathTemp = this.item.folderPath;
        }
        com.alvaza.browser.launcher3.allapps.AllAppsContainerView item = this.allAppsView;
        boolean z = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.DEBUG;
        // newPath is the folder's full path under its old trimmed title; an empty path or title
        // ends the task.
        String newPath = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.buildPath(folderPathTemp, titleTrim);
        if (StringUtils.isEmpty(newPath) || StringUtils.isEmpty(titleTrim)) {
            return;
        }
        String currentPath = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getCurrentPath(this.allAppsView);
        // Records whether the panel currently shows this folder, so the main-thread step knows to
        // rename the top of its folder stack.
        boolean isCurrent = newPath.equals(currentPath);

        // currentPath is reused for the renamed path: newTitle alone at the root, otherwise the
        // parent, a slash and newTitle, so parent "A" with newTitle "C" gives "A/C".
        if (StringUtils.isEmpty(folderPathTemp)) {
            currentPath = this.newTitle;
        } else {
            StringBuilder builder = EditTextUtils.newBuilder(folderPathTemp, "/");
            builder.append(this.newTitle);
            currentPath = builder.toString();
        }

        BookmarkDao dao = DatabaseProvider.database.getAppInfoDao();
        String title = this.newTitle;
        BookmarkDaoImpl dao1 = (BookmarkDaoImpl) dao;
        // The prepared statement binds newTitle, the parent path and the old trimmed title to
        // slots 1 to 3. It runs inside a transaction and is released in finally even if the update
        // throws.
        dao1.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = dao1.__preparedStmtOfUpdateFolderTitle.acquire();
        if (title == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, title);
        }

        if (folderPathTemp == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, folderPathTemp);
        }

        if (titleTrim == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, titleTrim);
        }
        dao1.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao1.__db.setTransactionSuccessful();
        } finally {
            dao1.__db.endTransaction();
            dao1.__preparedStmtOfUpdateFolderTitle.release(statement);
        }

        ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).updateFolderPathPrefix(newPath, currentPath);

        // After the contents' path prefix has moved to the new path, the in-memory bookmark takes
        // the new title and a fresh sortIndex from the clock before it is saved.
        this.item.title = this.newTitle;
        this.item.sortIndex = System.currentTimeMillis();
        BookmarkDao dao2 = DatabaseProvider.database.getAppInfoDao();
        Bookmark item3 = this.item;
        ((BookmarkDaoImpl) dao2).updateBookmark(item3);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // Only the last folder stack entry is replaced, and only when the stack is
                // non-empty. A selected bookmark whose path equals the old path takes the new
                // title, so the selection matches the reloaded list.
                if (isCurrent) {
                    if (!SaveItemTask.this.allAppsView.folderStack.isEmpty()) {
                        ArrayList focused = SaveItemTask.this.allAppsView.folderStack;
                        int index = focused.size() - 1;
                        focused.set(index, SaveItemTask.this.newTitle);
                    }
                }
                Bookmark selectedBookmark = SaveItemTask.this.allAppsView.selectedBookmark;
                if (selectedBookmark != null) {
                    String pathResult = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getFolderPath(selectedBookmark);
                    if (newPath.equals(pathResult)) {
                        Bookmark selectedBookmark1 = SaveItemTask.this.allAppsView.selectedBookmark;
                        selectedBookmark1.title = SaveItemTask.this.newTitle;
                    }
                }
                SaveItemTask.this.allAppsView.reloadBookmarks();
            }
        });
    }
}
