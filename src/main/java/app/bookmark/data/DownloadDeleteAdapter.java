/*
 * Deletes one download row matched only by id; the other fields of the Download are ignored.
 */
package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

public final class DownloadDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<Object> {

    public DownloadDeleteAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        Long id = ((Download)value).id;
        if (id == null) {
            // A null id binds NULL, and id = NULL never matches, so nothing is deleted.
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }

    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `Download` WHERE `id` = ?";
    }
}
