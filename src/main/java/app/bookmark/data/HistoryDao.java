package app.bookmark.data;

/**
 * History table access; callers cast to HistoryDaoImpl for its queries.
 */
public interface HistoryDao {
}
