/*
 * Saves a bookmark synchronously on the calling thread. When the lookup record has no id, it fills
 * in unset time fields, inserts the bookmark and stores the new row id. After the insert, a
 * non-folder with a folder path also raises its folder's lastModified to the bookmark's sortIndex.
 * When the lookup record has an id, it backfills lastModified and updates the row.
 */
package app.bookmark.data;

import app.files.DateFormats;
import app.files.StringUtils;

public final class BookmarkSaveTask implements Runnable {
    public final Bookmark lookup;
    public final Bookmark bookmark;

    public BookmarkSaveTask(Bookmark lookup, Bookmark bookmark) {
        this.lookup = lookup;
        this.bookmark = bookmark;
    }

    @Override
    public final void run() {
        BookmarkDao dao;
        // Locking on the bookmark keeps two saves of the same object from interleaving their field
        // changes and DAO calls.
        synchronized (this.bookmark) {
            if (lookup.id == null) {
                // createTimestamp is settled first, because lastModified and sortIndex both copy
                // it when they are unset.
                if (this.bookmark.createTimestamp <= 0L) {
                    this.bookmark.refreshCreateTime();
                }
                if (this.bookmark.lastModified <= 0L) {
                    this.bookmark.lastModified = this.bookmark.createTimestamp;
                }
                if (this.bookmark.sortIndex <= 0L) {
                    if (this.bookmark.createTimestamp <= 0L) {
                        this.bookmark.refreshCreateTime();
                    }
                    // New bookmarks sort by creation time, so a later bookmark gets a larger
                    // sortIndex.
                    this.bookmark.sortIndex = this.bookmark.createTimestamp;
                }

                String createTime = this.bookmark.createTime;
                // Covers a caller that supplied only the millisecond timestamp. The text form is
                // derived from it, so getCreateTime and the stored column agree.
                if (StringUtils.isEmpty(createTime)) {
                    long createTimestamp = this.bookmark.createTimestamp;
                    if (createTimestamp > 0L) {
                        this.bookmark.createTime = DateFormats.formatMillis(createTimestamp);
                    }
                }

                dao = DatabaseProvider.database.getAppInfoDao();
                // The returned row id is written back, so the same object can later be updated by
                // id.
                this.bookmark.id = ((BookmarkDaoImpl) dao).insertBookmark(this.bookmark);
                if (!this.bookmark.isFolder && !StringUtils.isEmpty(this.bookmark.folderPath)) {
                    // Example: "a/b/c" ends as parentPath "a/b" and folderName "c". Empty segments
                    // from leading or doubled slashes are skipped, so "/x" gives parentPath "" and
                    // folderName "x".
                    String[] paths = this.bookmark.folderPath.split("/");
                    int length = paths.length;
                    // parentPath ends up as all segments but the last, folderName as the last one
                    String parentPath = "";
                    String folderName = parentPath;
                    for (int i = 0; i < length; i++) {
                        String path = paths[i];
                        if (!StringUtils.isEmpty(path)) {
                            if (!StringUtils.isEmpty(folderName)) {
                                if (!StringUtils.isEmpty(parentPath)) {
                                    folderName = parentPath + "/" + folderName;
                                }
                                parentPath = folderName;
                            }
                            folderName = path;
                        }
                    }
                    // folderName stays empty only when every segment is empty, as with "/". In
                    // that case no folder is updated.
                    if (!StringUtils.isEmpty(folderName)) {
                        dao = DatabaseProvider.database.getAppInfoDao();
                        ((BookmarkDaoImpl) dao).updateFolderLastModified(this.bookmark.sortIndex, parentPath, folderName);
                    }
                }
            } else {
                // Updates backfill lastModified from the creation time, or from the current time
                // when that is unset too.
                if (this.bookmark.lastModified <= 0L) {
                    long createTimestamp = this.bookmark.createTimestamp;
                    this.bookmark.lastModified = createTimestamp <= 0L ? System.currentTimeMillis() : createTimestamp;
                }
                dao = DatabaseProvider.database.getAppInfoDao();
                ((BookmarkDaoImpl) dao).updateBookmark(this.bookmark);
            }
        }
    }
}
