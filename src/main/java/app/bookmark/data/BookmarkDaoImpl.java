/*
 * Runs Room reads and writes on the bookmark table. Writes go one of two ways: through an entity
 * adapter that binds a whole Bookmark, or through a shared prepared statement taken from a field,
 * bound slot by slot, executed inside a transaction and then released. Reads take a pooled
 * RoomSQLiteQuery, bind it and run it through DBUtil.query. They then map each cursor row into a
 * new Bookmark, field by field, and close the cursor and release the query in finally. A folder's
 * full path is its title alone at root level (folderPath '') and folderPath + "/" + title below
 * that. Contents are found by comparing their folderPath with that full path. Each DAO method
 * asserts it is off the main thread, so callers must call from a background thread.
 */
package app.bookmark.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

/**
 * Data access for the bookmark table. Bookmarks and folders share the table;
 * folders are rows with isFolder = 1 and are addressed by folderPath and title.
 */
public final class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Shared by every adapter and statement below. Its transaction calls and main-thread check
     * frame each DAO method, and every read goes through it via DBUtil.query.
     */
    public final RoomDatabase __db;
    /**
     * Entity adapters bind a whole Bookmark to one statement each: the insert and update adapters
     * write all twelve columns, and the delete adapter binds only the id.
     */
    public final BookmarkInsertAdapter __insertionAdapterOfBookmark;
    public final BookmarkDeleteAdapter __deletionAdapterOfBookmark;
    public final BookmarkUpdateAdapter __updateAdapterOfBookmark;
    /**
     * Shared statements, one per fixed SQL text from its class's createQuery. Each use acquires
     * the statement, binds every slot, executes it and then releases it. An acquire without a
     * matching release keeps that statement tied up.
     */
    public final UpdateTitleQuery __preparedStmtOfUpdateFolderTitle;
    public final UpdateFolderPathPrefixQuery __preparedStmtOfUpdateFolderPathPrefix;
    public final DeleteFolderQuery __preparedStmtOfDeleteFolder;
    public final UpdateFolderPathQuery __preparedStmtOfUpdateFolderPath;
    public final DeleteAllQuery __preparedStmtOfDeleteAll;
    public final UpdateLastModifiedQuery __preparedStmtOfUpdateFolderLastModified;

    /**
     * Every adapter and statement is built here against the same database, but none of them
     * compiles its SQL yet; that waits for the first acquire.
     */
    public BookmarkDaoImpl(RoomDatabase roomDatabase) {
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
     * Returns the new row id, boxed as a Long. The insert SQL uses OR IGNORE, so a row that hits a
     * constraint conflict is skipped without an exception, and the id returned is then -1 rather
     * than a real row id.
     */
    @Override // app.bookmark.data.BookmarkDao
    public Long insertBookmark(Bookmark bookmark) {
        // check, then begin / mark successful / end the transaction
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            long id = this.__insertionAdapterOfBookmark.insertAndReturnId(bookmark);
            // If the insert throws, this line is skipped, and endTransaction in finally then rolls
            // the transaction back instead of committing.
            this.__db.setTransactionSuccessful();
            return Long.valueOf(id);
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row whose id equals bookmark.id. A bookmark with no matching
     * row, or with a null id, changes nothing and raises no error. The changed-row count from
     * handle is dropped. A constraint failure under OR ABORT throws out of handle before the
     * transaction is marked successful, so it rolls back.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateBookmark(Bookmark bookmark) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfBookmark.handle(bookmark);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * parentPath and title select the folder row. path is the path its
     * contents are stored under. This is a single statement, so the folder and its contents are
     * removed together or not at all.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void deleteFolder(String parentPath, String title, String path) {
        this.__db.assertNotMainThread();
        // The statement is taken before the transaction begins and handed back in finally after
        // the transaction ends, whether the delete succeeded or threw.
        SupportSQLiteStatement supportSQLiteStatementAcquire = this.__preparedStmtOfDeleteFolder.acquire();
        // Slots 1 and 2 pick the folder row itself. A comparison with a bound NULL is never true
        // in SQL, so a null parentPath or title leaves the folder row in place, while its contents
        // under path are still removed.
        if (parentPath == null) {
            supportSQLiteStatementAcquire.bindNull(1);
        } else {
            supportSQLiteStatementAcquire.bindString(1, parentPath);
        }
        if (title == null) {
            supportSQLiteStatementAcquire.bindNull(2);
        } else {
            supportSQLiteStatementAcquire.bindString(2, title);
        }
        if (path == null) {
            supportSQLiteStatementAcquire.bindNull(3);
        } else {
            supportSQLiteStatementAcquire.bindString(3, path);
        }
        // path fills slot 3 for direct contents and slot 4 for deeper levels. With "a/b" this
        // removes rows in "a/b" and "a/b/c" but not "a/bc". A null path matches neither slot, so
        // only the folder row itself goes. An empty path matches every root-level row.
        if (path == null) {
            supportSQLiteStatementAcquire.bindNull(4);
        } else {
            supportSQLiteStatementAcquire.bindString(4, path);
        }
        this.__db.beginTransaction();
        try {
            // The deleted-row count is discarded, so a caller cannot tell whether the folder or
            // any contents existed.
            supportSQLiteStatementAcquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteFolder.release(supportSQLiteStatementAcquire);
        }
    }

    /**
     * Rows stored exactly under oldPath get newPath as their
     * path. Deeper rows keep their tail. Example: old "a/b" (length 3), new "x": "a/b" becomes
     * "x", and "a/b/c" becomes "x" || SUBSTR("a/b/c", 4) = "x/c". The folder row itself sits in
     * its parent's path and is not matched.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateFolderPathPrefix(String oldPath, String newPath) {
        this.__db.assertNotMainThread();
        SupportSQLiteStatement supportSQLiteStatementAcquire = this.__preparedStmtOfUpdateFolderPathPrefix.acquire();
        // oldPath is bound here and in slots 4 to 6 with no null check, so callers must pass a
        // non-null path. Slot 1 is the CASE test that gives exact matches newPath outright.
        supportSQLiteStatementAcquire.bindString(1, oldPath);
        if (newPath == null) {
            supportSQLiteStatementAcquire.bindNull(2);
        } else {
            supportSQLiteStatementAcquire.bindString(2, newPath);
        }
        // newPath fills slot 2 (the result for an exact match) and slot 3 (the prefix for deeper
        // rows). If it is null, every matched row ends up with a NULL folderPath.
        if (newPath == null) {
            supportSQLiteStatementAcquire.bindNull(3);
        } else {
            supportSQLiteStatementAcquire.bindString(3, newPath);
        }
        // Slot 4 sizes the cut. For oldPath "a/b", LENGTH is 3 and SUBSTR keeps characters from 4
        // on, so "a/b/c/d" keeps "/c/d". Slot 5 is the exact-match test and slot 6 the "a/b/"
        // prefix test. That test keeps "a/bc" out, since its first four characters are "a/bc", not
        // "a/b/".
        supportSQLiteStatementAcquire.bindString(4, oldPath);
        supportSQLiteStatementAcquire.bindString(5, oldPath);
        // With an empty oldPath, the exact-match test hits every root-level row, and the prefix
        // test matches only paths that begin with "/".
        supportSQLiteStatementAcquire.bindString(6, oldPath);
        this.__db.beginTransaction();
        try {
            supportSQLiteStatementAcquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateFolderPathPrefix.release(supportSQLiteStatementAcquire);
        }
    }

    /**
     * lastModified is the new timestamp. parentPath and title select the folder row.
     * Bookmark rows are never touched.
     */
    @Override // app.bookmark.data.BookmarkDao
    public void updateFolderLastModified(long lastModified, String parentPath, String title) {
        this.__db.assertNotMainThread();
        SupportSQLiteStatement supportSQLiteStatementAcquire = this.__preparedStmtOfUpdateFolderLastModified.acquire();
        supportSQLiteStatementAcquire.bindLong(1, lastModified);
        // A null parentPath or title binds NULL. Since = NULL is never true, no row is updated
        // then.
        if (parentPath == null) {
            supportSQLiteStatementAcquire.bindNull(2);
        } else {
            supportSQLiteStatementAcquire.bindString(2, parentPath);
        }
        if (title == null) {
            supportSQLiteStatementAcquire.bindNull(3);
        } else {
            supportSQLiteStatementAcquire.bindString(3, title);
        }
        this.__db.beginTransaction();
        try {
            // Every folder row sharing this parent path and title gets the new timestamp, not just
            // the first.
            supportSQLiteStatementAcquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateFolderLastModified.release(supportSQLiteStatementAcquire);
        }
    }

    /**
     * Loads the whole table, folders included, with no limit. isTop descending puts pinned rows
     * first, then higher sortIndex values come first. Rows tied on both have no fixed order.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getAllBookmarks() {
        // The query object comes from Room's shared pool and must be returned. The finally below
        // does that after closing the cursor.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark order by isTop desc,sortIndex desc", 0);
        this.__db.assertNotMainThread();
        // The false and null arguments ask for the live cursor, not a copy, and pass no
        // cancellation signal.
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            // Columns are located by name, so the order in which SELECT * returns them does not
            // matter. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
            // getCount sizes the list to the row count up front, so it never has to grow while
            // rows are added.
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                // id is a nullable Long, so a NULL column is mapped to null explicitly; getLong
                // would have given 0.
                if (cursorQuery.isNull(columnIndexOrThrow)) {
                    bookmark.id = null;
                } else {
                    bookmark.id = Long.valueOf(cursorQuery.getLong(columnIndexOrThrow));
                }
                bookmark.title = cursorQuery.getString(columnIndexOrThrow2);
                bookmark.website = cursorQuery.getString(columnIndexOrThrow3);
                bookmark.createTime = cursorQuery.getString(columnIndexOrThrow4);
                // The primitive columns are read with no null check, so a NULL stored there comes
                // back as 0.
                bookmark.createTimestamp = cursorQuery.getLong(columnIndexOrThrow5);
                bookmark.sortIndex = cursorQuery.getLong(columnIndexOrThrow6);
                bookmark.isTop = cursorQuery.getInt(columnIndexOrThrow7);
                bookmark.isFolderTop = cursorQuery.getInt(columnIndexOrThrow8);
                bookmark.lastModified = cursorQuery.getLong(columnIndexOrThrow9);
                // getString returns null for a NULL column, so these string fields may be null.
                bookmark.icon = cursorQuery.getString(columnIndexOrThrow10);
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                // Stored as an integer. Any non-zero value reads as a folder, matching the 1 or 0
                // that the adapters write.
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * limit is the page size and offset the number of rows skipped. With limit = 20 and offset = 40
     * this returns rows 41 to 60 of the ordering. Folders are excluded. A null folderPath matches no
     * row and yields an empty list.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getFiles(int limit, int offset, String folderPath) {
        // Paging is by position in this ordering, so rows inserted or reordered between calls
        // shift which rows land on each page.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE isFolder = 0 AND folderPath = ? ORDER BY isTop desc,isFolderTop desc,sortIndex desc LIMIT ? OFFSET ?", 3);
        if (folderPath == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, folderPath);
        }
        // SQLite treats a negative LIMIT as no limit, so limit = -1 returns every remaining row. A
        // negative OFFSET acts as 0.
        roomSQLiteQueryAcquire.bindLong(2, limit);
        roomSQLiteQueryAcquire.bindLong(3, offset);
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
            ArrayList<Bookmark> arrayList = new ArrayList<>(cursorQuery.getCount());
            // The row mapping is the same, field for field, as in getAllBookmarks.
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
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Matches text anywhere in the title, folders included, and returns at most 6 rows. GROUP BY
     * title keeps one row per distinct title, and which duplicate's other columns come back is not
     * fixed. An empty text matches every non-null title, and a null text matches nothing. SQLite's
     * LIKE ignores case only for ASCII letters.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> searchFiles(String text) {
        // No ESCAPE clause is given, so % and _ in text act as wildcards: "a_c" also matches
        // "abc". With no ORDER BY, which six titles come back when more match is not fixed.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark where title like '%'||?||'%' group by title limit 6", 1);
        if (text == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, text);
        }
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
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
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Returns the direct subfolders of folderPath, at most 600. A null folderPath returns an empty
     * list.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getFolders(String folderPath) {
        // Only direct children match. A folder inside "a" has folderPath exactly "a", so folders
        // inside "a/b" are not returned for "a".
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = ? ORDER BY isTop desc,isFolderTop desc,sortIndex desc LIMIT ?", 2);
        if (folderPath == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, folderPath);
        }
        // The cap of 600 is bound as a parameter and there is no offset, so folders past it in the
        // ordering cannot be reached through this method.
        roomSQLiteQueryAcquire.bindLong(2, 600);
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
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
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Returns the folder row stored directly in parentPath with the given title, or null when
     * there is none. Root folders have an empty parentPath, as in getRootFolders. A null
     * parentPath or title binds NULL, never matches and gives null. If duplicates exist, LIMIT 1
     * with no ORDER BY returns one of them with no fixed choice.
     */
    @Override // app.bookmark.data.BookmarkDao
    public Bookmark findFolder(String parentPath, String title) {
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = ? AND title = ? LIMIT 1", 2);
        if (parentPath == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, parentPath);
        }
        if (title == null) {
            roomSQLiteQueryAcquire.bindNull(2);
        } else {
            roomSQLiteQueryAcquire.bindString(2, title);
        }
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
            // Stays null when moveToFirst finds no row.
            Bookmark bookmark = null;
            if (cursorQuery.moveToFirst()) {
                bookmark = new Bookmark();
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
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
            }
            return bookmark;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Returns full folder paths containing text, newest lastModified first, at most 600. For
     * folderPath "a/b" and title "c" the path is "a/b/c"; a root folder titled "c" gives just "c".
     * The same CASE is repeated in WHERE so the match runs on the built path rather than the title
     * alone, so text "b/c" matches that example. Folders with an empty title are skipped.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<String> searchFolderPaths(String text) {
        // A folder with a NULL folderPath fails the = '' test and falls to the ELSE branch, where
        // concatenating NULL gives a NULL path that LIKE never matches. A null text matches
        // nothing, and % or _ in text act as wildcards.
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END FROM bookmark WHERE isFolder = 1 AND title != '' AND (CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END) LIKE '%'||?||'%' ORDER BY lastModified DESC LIMIT ?", 2);
        if (text == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, text);
        }
        roomSQLiteQueryAcquire.bindLong(2, 600);
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                // Column 0 is the single computed path column, read by position because it has no
                // alias.
                arrayList.add(cursorQuery.getString(0));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Builds full folder paths the same way as searchFolderPaths, with no text filter, and returns
     * only the six most recently modified. A row whose built path is NULL fails the != '' test and
     * is left out, as is any folder with an empty title.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<String> getAllFolderPaths() {
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END FROM bookmark WHERE isFolder = 1 AND title != '' AND (CASE WHEN folderPath = '' THEN title ELSE folderPath || '/' || title END) != '' ORDER BY lastModified DESC LIMIT ?", 1);
        // This limit of 6 differs from the 600 bound by the folder listings.
        roomSQLiteQueryAcquire.bindLong(1, 6);
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                arrayList.add(cursorQuery.getString(0));
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Root folders are those with folderPath ''. They come pinned first, then by sortIndex
     * descending, at most 600. Unlike getFolders, isFolderTop plays no part in the order, though
     * getFolders("") selects the same rows.
     */
    @Override // app.bookmark.data.BookmarkDao
    public ArrayList<Bookmark> getRootFolders() {
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM bookmark WHERE isFolder = 1 AND folderPath = '' ORDER BY isTop desc,sortIndex desc LIMIT ?", 1);
        roomSQLiteQueryAcquire.bindLong(1, 600);
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "website");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "createTimestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sortIndex");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isTop");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolderTop");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "lastModified");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "icon");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folderPath");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "isFolder");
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
                bookmark.folderPath = cursorQuery.getString(columnIndexOrThrow11);
                bookmark.isFolder = cursorQuery.getInt(columnIndexOrThrow12) != 0;
                arrayList.add(bookmark);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * COUNT(id) counts rows with a non-null id. The aggregate always yields one row, so the 0
     * fallback only covers a cursor with none. A null folderPath counts nothing.
     */
    @Override // app.bookmark.data.BookmarkDao
    public int countFolders(String folderPath) {
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM bookmark WHERE isFolder = 1 AND folderPath = ?", 1);
        if (folderPath == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, folderPath);
        }
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            return cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }

    /**
     * Counts bookmarks stored directly in folderPath, leaving out folders and anything in deeper
     * subfolders. These are the same rows getFiles pages through. A row with a NULL id is not
     * counted by COUNT(id), and a null folderPath counts nothing.
     */
    @Override // app.bookmark.data.BookmarkDao
    public int countFiles(String folderPath) {
        RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM bookmark WHERE isFolder = 0 AND folderPath = ?", 1);
        if (folderPath == null) {
            roomSQLiteQueryAcquire.bindNull(1);
        } else {
            roomSQLiteQueryAcquire.bindString(1, folderPath);
        }
        this.__db.assertNotMainThread();
        Cursor cursorQuery = DBUtil.query(this.__db, roomSQLiteQueryAcquire, false, null);
        try {
            return cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0;
        } finally {
            cursorQuery.close();
            roomSQLiteQueryAcquire.release();
        }
    }
}
