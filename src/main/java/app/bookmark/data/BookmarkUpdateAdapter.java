/*
 * Room update adapter that overwrites every column of the Bookmark row whose id matches the
 * object's id. bind fills slots 1 to 12 in createQuery's column order and slot 13 for the WHERE
 * clause, so both lists must change together. updateBookmark in the DAO runs it inside a
 * transaction.
 */
package app.bookmark.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BookmarkUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    public BookmarkUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undoes this statement's changes. id is
        // set to the same value it is matched on, so the key stays as it was.
        return "UPDATE OR ABORT `Bookmark` SET `id` = ?,`title` = ?,`website` = ?,`createTime` = ?,`createTimestamp` = ?,`sortIndex` = ?,`isTop` = ?,`isFolderTop` = ?,`lastModified` = ?,`icon` = ?,`folderPath` = ?,`isFolder` = ? WHERE `id` = ?";
    }

    // binds all twelve columns, then the id again for the WHERE clause
    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // An argument that is not a Bookmark fails this cast with ClassCastException.
        Bookmark bookmark = (Bookmark) obj;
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
        // Primitive fields are always bound, so an unset value overwrites the column with 0.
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
        supportSQLiteStatement.bindLong(12, bookmark.isFolder ? 1L : 0L);
        // With a null id this slot binds NULL, which matches no row, so the update changes
        // nothing.
        if (bookmark.id == null) {
            supportSQLiteStatement.bindNull(13);
        } else {
            supportSQLiteStatement.bindLong(13, bookmark.id.longValue());
        }
    }
}
