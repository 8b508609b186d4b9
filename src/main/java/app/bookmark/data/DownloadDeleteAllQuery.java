package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * SQLite table names ignore case, so "download" reaches the Download table.
 */
public final class DownloadDeleteAllQuery extends a1.j_2 {
    public DownloadDeleteAllQuery(AppDatabase database) {
        super(database);
    }

    @Override
    public final String b() {
        return "DELETE FROM download";
    }
}
