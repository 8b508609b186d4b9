/*
 * Adds a folder bookmark under a parent path unless a sibling folder already has the same name,
 * then reloads the panel on the main thread.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import java.util.List;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.StringUtils;
import app.files.ThreadUtils;

public final class CreateFolderTask implements Runnable {
    public final String folderPath;
    public final String title;
    public final AllAppsContainerView allAppsView;

    public CreateFolderTask(AllAppsContainerView view, String folderPath, String title) {
        this.allAppsView = view;
        this.folderPath = folderPath;
        this.title = title;
    }

    @Override
    public final void run() {
        List siblings;
        // An empty folderPath means the new folder goes at the root, so root folders are the
        // siblings checked.
        if (!StringUtils.isEmpty(this.folderPath)) {
            BookmarkDao dao = DatabaseProvider.database.getAppInfoDao();
            siblings = ((BookmarkDaoImpl) dao).getFolders(this.folderPath);
        } else {
            siblings = ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).getRootFolders();
        }

        for (Object sibling : siblings) {
            Bookmark bookmark = (Bookmark) sibling;
            // The new title is compared exactly with each sibling's trimmed title; one match ends
            // the task with no message and no insert.
            if (this.title.equals(bookmark.getTrimmedTitle())) {
                return;
            }
        }
        Bookmark folder = new Bookmark();
        folder.isFolder = true;
        folder.title = this.title;
        folder.folderPath = this.folderPath;

        AllAppsContainerView item = this.allAppsView;
        item.getClass();

        // summary holds the new folder's full path. lastModified copies createTimestamp, so
        // refreshCreateTime must run before that assignment.
        folder.summary = AllAppsContainerView.buildPath(this.folderPath, this.title);
        folder.refreshCreateTime();
        folder.lastModified = folder.createTimestamp;
        BookmarkDaoImpl dao2 = (BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao();
        dao2.insertBookmark(folder);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                CreateFolderTask.this.allAppsView.reloadBookmarks();
            }
        });
    }
}
