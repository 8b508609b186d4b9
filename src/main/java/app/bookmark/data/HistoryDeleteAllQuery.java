/*
 * Shared statement that empties the whole history table; HistoryDaoImpl.deleteAll runs it.
 */
package app.bookmark.data;

public final class HistoryDeleteAllQuery extends androidx.room.SharedSQLiteStatement {

    public HistoryDeleteAllQuery(androidx.room.RoomDatabase database) {
       super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM history";
    }
}
