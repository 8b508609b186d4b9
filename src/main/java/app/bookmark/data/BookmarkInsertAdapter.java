package app.bookmark.data;

import a1.b_2;
import a1.g_2;
import f1.e_2;

/**
 * Inserts one Bookmark row. Bind slot N matches the Nth column in the column list.
 */
public final class BookmarkInsertAdapter extends b_2 {
    public BookmarkInsertAdapter(g_2 roomDatabase) {
        super(roomDatabase);
    }

    /**
     * With OR IGNORE, a row that breaks a constraint is dropped without an error.
     */
    @Override
    public String b() {
        return "INSERT OR IGNORE INTO `Bookmark`(`id`,`title`,`website`,`createTime`,`createTimestamp`,`sortIndex`,`isTop`,`isFolderTop`,`lastModified`,`icon`,`folderPath`,`isFolder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    // binds all twelve columns of the bookmark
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
        // Primitive fields have no null case and are bound as they are.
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
        // The boolean is stored as 1 or 0.
        supportSQLiteStatement.l(12, bookmark.isFolder ? 1L : 0L);
    }
}
