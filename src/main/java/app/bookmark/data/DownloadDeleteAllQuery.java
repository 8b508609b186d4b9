/*
 * Shared statement that empties the whole download table; DownloadDaoImpl.deleteAll acquires and
 * releases it around each run.
 */
package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

public final class DownloadDeleteAllQuery extends androidx.room.SharedSQLiteStatement {
    public DownloadDeleteAllQuery(AppDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM download";
    }
}
