/*
 * Turns a History into the bound values of an UPDATE that rewrites all 7 stored columns of the row
 * with the same id; HistoryDaoImpl.update runs it inside a transaction. Positions 1 to 7 follow
 * the same column order as HistoryInsertAdapter.
 */
package app.bookmark.data;

public final class HistoryUpdateAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<Object> {

    public HistoryUpdateAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        History entity = (History)value;
        // Setting id to the same value that WHERE uses at position 8 leaves the key unchanged.
        Long id = entity.id;
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }

        String title = entity.title;
        if (title == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, title);
        }

        String website = entity.website;
        if (website == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, website);
        }

        String createTime = entity.createTime;
        if (createTime == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, createTime);
        }

        statement.bindLong(5, entity.createTimestamp);
        statement.bindLong(6, (long)entity.isTop);
        statement.bindLong(7, (long)entity.closeType);
        // A null id binds NULL here, so WHERE id = NULL matches nothing and no row changes.
        Long whereId = entity.id;
        if (whereId == null) {
            statement.bindNull(8);
        } else {
            statement.bindLong(8, whereId);
        }

    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a constraint failure throws. HistoryDaoImpl.update lets the exception
        // through after ending the transaction without committing.
        return "UPDATE OR ABORT `History` SET `id` = ?,`title` = ?,`website` = ?,`createTime` = ?,`createTimestamp` = ?,`isTop` = ?,`closeType` = ? WHERE `id` = ?";
    }
}
