package app.bookmark.data;

import android.database.Cursor;

import a1.g_2;
import a1.i_2;
import androidx.activity.n_2;
import c1.a_2;
import f1.e_2;

import java.util.ArrayList;

/**
 * Data access for the bookmark table. Bookmarks and folders share the table;
 * folders are rows with isFolder = 1 and are addressed by folderPath and title.
 */
public final class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Each statement helper is built once in the constructor, and every call to its method reuses
     * it.
     */
    public final g_2 __db;
    public final BookmarkInsertAdapter __insertionAdapterOfBookmark;
    public final BookmarkDeleteAdapter __deletionAdapterOfBookmark;
    public final BookmarkUpdateAdapter __updateAdapterOfBookmark;
    public final UpdateTitleQuery __preparedStmtOfUpdateFolderTitle;
    public final UpdateFolderPathPrefixQuery __preparedStmtOfUpdateFolderPathPrefix;
    public final DeleteFolderQuery __preparedStmtOfDeleteFolder;
    public final UpdateFolderPathQuery __preparedStmtOfUpdateFolderPath;
    public final DeleteAllQuery __preparedStmtOfDeleteAll;
    public final UpdateLastModifiedQuery __preparedStmtOfUpdateFolderLastModified;

    public BookmarkDaoImpl(g_2 roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfBookmark = new BookmarkInsertAdapter(roomDatabase);
        this.__deletionAdapterOfBookmark = new BookmarkDeleteAdapter(roomDatabase);
        this.__updateAdapterOfBookmark = new BookmarkUpdateAdapter(roomDatabase);
        this.__preparedStmtOfUpdateFolderTitle = new UpdateTitleQuery(roomDatabase);
        this.__preparedStmtOfUpdateFolderPathPrefix = new UpdateFolderPathPrefixQuery(roomDatabase);
        this.__preparedStmtOfDeleteFolder = new DeleteFolderQuery(roomDatabase);
        this.__preparedStmtOfUpdateFolderPath = new UpdateFolderPathQuery(roomDatabase);
        this.__preparedStmtOfDeleteAll = new DeleteAllQuery(roomDatabase);
        this.__preparedStmtOfUpdateFolderLastModified = new UpdateLastModifiedQuery(roomDatabase);
    }

    /**
     * Inserts through the OR IGNORE adapter. A row that breaks a constraint, such as a duplicate
     * id, is skipped rather than raising an error.
     */
    @Override // app.bookmark.data.BookmarkDao
    public Long insertBookmark(Bookmark bookmark) {
        // check, then begin / mark successful / end the transaction
        this.__db.b();
        this.__db.c();
        try {
            long jInsertAndReturnId = this.__insertionAdapterOfBookmark.f(bookmark);
            this.__db.g();
            return Long.valueOf(jInsertAndReturnId);
        } finally {
            this.__db.f();
        }
    }

    /**
     * The update matches on id. A bookmark whose id is null binds NULL in the WHERE clause and
     * updates no row.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateBookmark(Bookmark bookmark) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfBookmark.e(bookmark);
            this.__db.g();
        } finally {
            this.__db.f();
        }
    }

    /**
     * str and str2 select the folder row by its parent path and title. str3 is the path its
     * contents are stored under. This is a single statement, so the folder and its contents are
     * removed together or not at all.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void deleteFolder(String str, String str2, String str3) {
        this.__db.b();
        // Binding happens before the transaction starts. Slot order follows the placeholders in
        // DeleteFolderQuery.
        e_2 supportSQLiteStatementAcquire = this.__preparedStmtOfDeleteFolder.a();
        if (str == null) {
            supportSQLiteStatementAcquire.m(1);
        } else {
            supportSQLiteStatementAcquire.n(1, str);
        }
        if (str2 == null) {
            supportSQLiteStatementAcquire.m(2);
        } else {
            supportSQLiteStatementAcquire.n(2, str2);
        }
        if (str3 == null) {
            supportSQLiteStatementAcquire.m(3);
        } else {
            supportSQLiteStatementAcquire.n(3, str3);
        }
        // str3 fills slot 3 for direct contents and slot 4 for deeper levels. With "a/b" this
        // removes rows in "a/b" and "a/b/c" but not "a/bc". A null str3 matches neither slot, so
        // only the folder row itself goes. An empty str3 matches every root-level row.
        if (str3 == null) {
            supportSQLiteStatementAcquire.m(4);
        } else {
            supportSQLiteStatementAcquire.n(4, str3);
        }
        this.__db.c();
        try {
            supportSQLiteStatementAcquire.q();
            this.__db.g();
        } finally {
            this.__db.f();
            this.__preparedStmtOfDeleteFolder.c(supportSQLiteStatementAcquire);
        }
    }

    /**
     * str is the old path and str2 the new one. Rows stored exactly under the old path get the new
     * path. Deeper rows keep their tail. Example: old "a/b" (length 3), new "x": "a/b" becomes
     * "x", and "a/b/c" becomes "x" || SUBSTR("a/b/c", 4) = "x/c". The folder row itself sits in
     * its parent's path and is not matched.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateFolderPathPrefix(String str, String str2) {
        this.__db.b();
        e_2 supportSQLiteStatementAcquire = this.__preparedStmtOfUpdateFolderPathPrefix.a();
        // The old path has no null branch, unlike the new one.
        supportSQLiteStatementAcquire.n(1, str);
        if (str2 == null) {
            supportSQLiteStatementAcquire.m(2);
        } else {
            supportSQLiteStatementAcquire.n(2, str2);
        }
        // str2 fills slot 2 (the result for an exact match) and slot 3 (the prefix for deeper
        // rows). If it is null, every matched row ends up with a NULL folderPath.
        if (str2 == null) {
            supportSQLiteStatementAcquire.m(3);
        } else {
            supportSQLiteStatementAcquire.n(3, str2);
        }
        // Slot 4 sets the cut length. Slots 5 and 6 select rows equal to or under the old path, so
        // "a/bc" is not selected.
        supportSQLiteStatementAcquire.n(4, str);
        supportSQLiteStatementAcquire.n(5, str);
        supportSQLiteStatementAcquire.n(6, str);
        this.__db.c();
        try {
            supportSQLiteStatementAcquire.q();
            this.__db.g();
        } finally {
            this.__db.f();
            this.__preparedStmtOfUpdateFolderPathPrefix.c(supportSQLiteStatementAcquire);
        }
    }

    /**
     * j is the new timestamp. str and str2 select the folder row by parent path and title.
     * Bookmark rows are never touched.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateFolderLastModified(long j, String str, String str2) {
        this.__db.b();
        e_2 supportSQLiteStatementAcquire = this.__preparedStmtOfUpdateFolderLastModified.a();
        supportSQLiteStatementAcquire.l(1, j);
        if (str == null) {
            supportSQLiteStatementAcquire.m(2);
        } else {
            supportSQLiteStatementAcquire.n(2, str);
        }
        if (str2 == null) {
            supportSQLiteStatementAcquire.m(3);
        } else {
            supportSQLiteStatementAcquire.n(3, str2);
        }
        this.__db.c();
        try {
            supportSQLiteStatementAcquire.q();
            this.__db.g();
        } finally {
            this.__db.f();
            this.__preparedStmtOfUpdateFolderLastModified.c(supportSQLiteStatementAcquire);
        }
    }

    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getAllBookmarks() {
        // Returns bookmarks and folders alike, pinned rows first, then by descending sortIndex.
        // There is no row cap.
        i_2 roomSQLiteQueryAcquire = i_2.l(0, "SELECT * FROM bookmark order by isTop desc,sortIndex desc");
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            int i = columnIndexOrThrow11;
            // The list is sized to the row count, so it does not grow while filling.
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                // id is the only numeric field that keeps a database NULL as null.
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(i);
                // Any nonzero stored value counts as a folder.
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * i is the page size and i2 the number of rows skipped. With i = 20 and i2 = 40 this returns
     * rows 41 to 60 of the ordering. Folders are excluded. A null str matches no row and yields an
     * empty list.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getFiles(int i, int i2, String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(3, "SELECT * FROM bookmark WHERE isFolder = 0 AND folderPath = ? ORDER BY isTop desc,isFolderTop desc,sortIndex desc LIMIT ? OFFSET ?");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        // Slot 2 is LIMIT and slot 3 is OFFSET, in the order the placeholders appear. In SQLite a
        // negative LIMIT means no limit.
        roomSQLiteQueryAcquire.m(2, i);
        roomSQLiteQueryAcquire.m(3, i2);
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            int i3 = columnIndexOrThrow11;
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(i3);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Matches str anywhere in the title, folders included, and returns at most 6 rows. GROUP BY
     * title keeps one row per distinct title, and which duplicate's other columns come back is not
     * fixed. An empty str matches every non-null title, and a null str matches nothing. SQLite's
     * LIKE ignores case only for ASCII letters.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> searchFiles(String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(1, "SELECT * FROM bookmark where title like '%'||?||'%' group by title limit 6");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            int i = columnIndexOrThrow11;
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(i);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Returns the direct subfolders of str, at most 600. A null str returns an empty list.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getFolders(String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(2, "SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = ? ORDER BY isTop desc,isFolderTop desc,sortIndex desc LIMIT ?");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        // 600 is the same cap used by getRootFolders and searchFolderPaths.
        roomSQLiteQueryAcquire.m(2, 600);
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            int i = columnIndexOrThrow11;
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(i);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Returns null when no folder has this parent path and title. If several match, only the first
     * row found is read.
     */
    @Override // app.bookmark.data.BookmarkDao
    public Bookmark findFolder(String str, String str2) {
        i_2 roomSQLiteQueryAcquire = i_2.l(2, "SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = ? AND title = ? LIMIT 1");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        if (str2 == null) {
            roomSQLiteQueryAcquire.n(2);
        } else {
            roomSQLiteQueryAcquire.q(2, str2);
        }
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            Bookmark bookmark = null;
            int i = columnIndexOrThrow11;
            if (cursorQuery.moveToFirst()) {
                Bookmark bookmark2 = new Bookmark();
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark2.id = null;
                } else {
                    bookmark2.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark2.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark2.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark2.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark2.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark2.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark2.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark2.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark2.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark2.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark2.folderPath = cursorQuery.getString(i);
                bookmark2.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                bookmark = bookmark2;
            }
            return bookmark;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Each result is a folder's full path. A root folder (folderPath '') gives its title, and any
     * other gives parent + "/" + title, so folderPath "a/b" with title "c" gives "a/b/c". Folders
     * with an empty title or a null folderPath are left out. Results are ordered by newest
     * lastModified first, at most 600.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<String> searchFolderPaths(String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(2, "SELECT CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END FROM bookmark WHERE isFolder = 1 AND title != '' AND (CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END) LIKE '%'||?||'%' ORDER BY lastModified DESC LIMIT ?");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        roomSQLiteQueryAcquire.m(2, 600);
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                // The single selected column is the built path.
                arrayList.add(cursorQuery.getString(0));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Builds paths the same way as searchFolderPaths but with no search term. Returns only the 6
     * most recently modified folders.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<String> getAllFolderPaths() {
        i_2 roomSQLiteQueryAcquire = i_2.l(1, "SELECT CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END FROM bookmark WHERE isFolder = 1 AND title != '' AND (CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END) != '' ORDER BY lastModified DESC LIMIT ?");
        roomSQLiteQueryAcquire.m(1, 6);
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                arrayList.add(cursorQuery.getString(0));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Returns folders stored directly at the root, pinned first, at most 600. Unlike getFolders,
     * isFolderTop plays no part in the order.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getRootFolders() {
        i_2 roomSQLiteQueryAcquire = i_2.l(1, "SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = '' ORDER BY isTop desc,sortIndex desc LIMIT ?");
        roomSQLiteQueryAcquire.m(1, 600);
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            int columnIndexOrThrow = n_2.w(cursorQuery, "id");
            int columnIndexOrThrow2 = n_2.w(cursorQuery, "title");
            int columnIndexOrThrow3 = n_2.w(cursorQuery, "website");
            int columnIndexOrThrow4 = n_2.w(cursorQuery, "createTime");
            int columnIndexOrThrow5 = n_2.w(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = n_2.w(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = n_2.w(cursorQuery, "isTop");
            int columnIndexOrThrow8 = n_2.w(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = n_2.w(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = n_2.w(cursorQuery, "icon");
            int columnIndexOrThrow11 = n_2.w(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = n_2.w(cursorQuery, "isFolder");
            int i = columnIndexOrThrow11;
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(i);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * COUNT(id) counts rows with a non-null id. The aggregate always yields one row, so the 0
     * fallback only covers a cursor with none. A null str counts nothing.
     */
    @Override // app.bookmark.data.BookmarkDao
    public int countFolders(String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(1, "SELECT COUNT(id) FROM bookmark WHERE isFolder = 1 AND folderPath = ?");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            return cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }

    /**
     * Same as countFolders, but counts bookmark rows (isFolder = 0).
     */
    @Override // app.bookmark.data.BookmarkDao
    public int countFiles(String str) {
        i_2 roomSQLiteQueryAcquire = i_2.l(1, "SELECT COUNT(id) FROM bookmark WHERE isFolder = 0 AND folderPath = ?");
        if (str == null) {
            roomSQLiteQueryAcquire.n(1);
        } else {
            roomSQLiteQueryAcquire.q(1, str);
        }
        this.__db.b();
        Cursor cursorQuery = a_2.a(this.__db, roomSQLiteQueryAcquire);
        try {
            return cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.y();
        }
    }
}
