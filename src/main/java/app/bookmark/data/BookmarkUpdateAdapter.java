package app.bookmark.data;

import a1.b_2;
import a1.g_2;
import f1.e_2;

/**
 * Rewrites every column of the row whose id matches. A null id matches no row.
 */
public final class BookmarkUpdateAdapter extends b_2 {
    public BookmarkUpdateAdapter(g_2 roomDatabase) {
        super(roomDatabase);
    }

    /**
     * With OR ABORT, a constraint violation undoes this statement's changes and raises an error.
     */
    @Override
    public String b() {
        return "UPDATE OR ABORT `Bookmark` SET `id` = ?,`title` = ?,`website` = ?,`createTime` = ?,`createTimestamp` = ?,`sortIndex` = ?,`isTop` = ?,`isFolderTop` = ?,`lastModified` = ?,`icon` = ?,`folderPath` = ?,`isFolder` = ? WHERE `id` = ?";
    }

    // binds all twelve columns, then the id again for the WHERE clause
    @Override
    public void d(e_2 supportSQLiteStatement, Object obj) {
        Bookmark bookmark = (Bookmark) obj;
        if (bookmark.id == null) {
            supportSQLiteStatement.m(1);
        } else {
            supportSQLiteStatement.l(1, bookmark.id.longValue());
        }
        if (bookmark.title == null) {
            supportSQLiteStatement.m(2);
        } else {
            supportSQLiteStatement.n(2, bookmark.title);
        }
        if (bookmark.website == null) {
            supportSQLiteStatement.m(3);
        } else {
            supportSQLiteStatement.n(3, bookmark.website);
        }
        if (bookmark.createTime == null) {
            supportSQLiteStatement.m(4);
        } else {
            supportSQLiteStatement.n(4, bookmark.createTime);
        }
        supportSQLiteStatement.l(5, bookmark.createTimestamp);
        supportSQLiteStatement.l(6, bookmark.sortIndex);
        supportSQLiteStatement.l(7, bookmark.isTop);
        supportSQLiteStatement.l(8, bookmark.isFolderTop);
        supportSQLiteStatement.l(9, bookmark.lastModified);
        if (bookmark.icon == null) {
            supportSQLiteStatement.m(10);
        } else {
            supportSQLiteStatement.n(10, bookmark.icon);
        }
        if (bookmark.folderPath == null) {
            supportSQLiteStatement.m(11);
        } else {
            supportSQLiteStatement.n(11, bookmark.folderPath);
        }
        supportSQLiteStatement.l(12, bookmark.isFolder ? 1L : 0L);
        // Slot 13 is the WHERE id. It takes the same value as slot 1, so the id itself never
        // changes.
        if (bookmark.id == null) {
            supportSQLiteStatement.m(13);
        } else {
            supportSQLiteStatement.l(13, bookmark.id.longValue());
        }
    }
}
