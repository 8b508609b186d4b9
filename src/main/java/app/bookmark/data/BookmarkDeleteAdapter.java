/*
 * Room deletion adapter whose statement removes the Bookmark row with a given id. Only the id is
 * bound, so every other field of the object is ignored.
 */
package app.bookmark.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BookmarkDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    public BookmarkDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `Bookmark` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // Anything other than a Bookmark fails this cast. A null id binds NULL, which deletes
        // nothing.
        Bookmark bookmark = (Bookmark) obj;
        if (bookmark.id == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindLong(1, bookmark.id.longValue());
        }
    }
}
