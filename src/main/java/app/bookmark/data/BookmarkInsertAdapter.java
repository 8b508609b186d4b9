/*
 * Room insertion adapter that writes one Bookmark as a new row. createQuery supplies the column
 * list, and bind fills its twelve slots from the object's fields in the same order. A column added
 * to one must therefore be added to the other at the same position. insertBookmark in the DAO runs
 * this inside a transaction.
 */
package app.bookmark.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BookmarkInsertAdapter extends EntityInsertionAdapter<Object> {
    public BookmarkInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * OR IGNORE skips a row that causes a constraint conflict instead of throwing, so such an
     * insert changes nothing.
     */
    @Override
    public String createQuery() {
        return "INSERT OR IGNORE INTO `Bookmark`(`id`,`title`,`website`,`createTime`,`createTimestamp`,`sortIndex`,`isTop`,`isFolderTop`,`lastModified`,`icon`,`folderPath`,`isFolder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    // binds all twelve columns of the bookmark
    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // An argument that is not a Bookmark fails this cast with ClassCastException.
        Bookmark bookmark = (Bookmark) obj;
        // Each nullable field binds NULL when it is null, so bindLong and bindString are never
        // handed a null.
        if (bookmark.id == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindLong(1, bookmark.id.longValue());
        }
        if (bookmark.title == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, bookmark.title);
        }
        if (bookmark.website == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, bookmark.website);
        }
        if (bookmark.createTime == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, bookmark.createTime);
        }
        // Primitive fields are always bound, so an unset value is stored as 0, never as NULL.
        supportSQLiteStatement.bindLong(5, bookmark.createTimestamp);
        supportSQLiteStatement.bindLong(6, bookmark.sortIndex);
        supportSQLiteStatement.bindLong(7, bookmark.isTop);
        supportSQLiteStatement.bindLong(8, bookmark.isFolderTop);
        supportSQLiteStatement.bindLong(9, bookmark.lastModified);
        if (bookmark.icon == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, bookmark.icon);
        }
        if (bookmark.folderPath == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, bookmark.folderPath);
        }
        // The boolean is stored as 1 or 0. The DAO reads any non-zero value back as true.
        supportSQLiteStatement.bindLong(12, bookmark.isFolder ? 1L : 0L);
    }
}
