/*
 * Shared statement that deletes history rows meeting both of two conditions. A row must fall
 * outside the 500 newest by createTimestamp. Its local date and time, compared as text, must also
 * be earlier than the date 60 days ago.
 */
package app.bookmark.data;

public final class HistoryTrimQuery extends androidx.room.SharedSQLiteStatement {

    public HistoryTrimQuery(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM history where id not in (select id from history order by  createTimestamp desc limit 500) and datetime(createTimestamp/1000, 'unixepoch', 'localtime') < date('now','-60 day')";
    }
}
