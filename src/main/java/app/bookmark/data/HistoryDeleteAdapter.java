/*
 * Deletes one history row matched only by id; the other History fields are ignored.
 */
package app.bookmark.data;

public final class HistoryDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<Object> {

    public HistoryDeleteAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        Long id = ((History)value).id;
        if (id == null) {
            // A null id binds NULL, which matches no row, so nothing is deleted.
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }

    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `History` WHERE `id` = ?";
    }
}
