package app.bookmark.data;

/**
 * SQLite table names ignore case, so "history" reaches the History table.
 */
public final class HistoryDeleteAllQuery extends a1.j_2 {

    public HistoryDeleteAllQuery(a1.g_2 database) {
       super(database);
    }

    @Override
    public final String b() {
        return "DELETE FROM history";
    }
}
