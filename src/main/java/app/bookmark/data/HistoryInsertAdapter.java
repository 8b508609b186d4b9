/*
 * Turns a History into the 7 bound values of an INSERT OR IGNORE on the History table.
 * HistorySaveTask calls insertAndReturnId with it inside its own transaction, and positions 1 to 7
 * follow the column list in createQuery.
 */
package app.bookmark.data;

/**
 * Binds a History for the INSERT in createQuery(). Positions 1 to 7 follow that column list, so change both
 * together.
 */
public final class HistoryInsertAdapter extends androidx.room.EntityInsertionAdapter<Object> {

    public HistoryInsertAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        History entity = (History)value;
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

        // HistorySaveTask sets createTime just before inserting, so the value is non-null on that
        // path.
        String createTime = entity.createTime;
        if (createTime == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, createTime);
        }

        statement.bindLong(5, entity.createTimestamp);
        statement.bindLong(6, (long)entity.isTop);
        // Stored as given; findExcludingIds selects only rows where it is 1.
        statement.bindLong(7, (long)entity.closeType);
    }

    @Override
    public final String createQuery() {
        // A row that would violate a constraint is skipped without an exception instead of being
        // written.
        return "INSERT OR IGNORE INTO `History`(`id`,`title`,`website`,`createTime`,`createTimestamp`,`isTop`,`closeType`) VALUES (?,?,?,?,?,?,?)";
    }
}
