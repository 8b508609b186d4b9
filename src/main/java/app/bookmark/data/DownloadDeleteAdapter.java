package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Binds only the id; a null id gives "id = NULL", which matches no row.
 */
public final class DownloadDeleteAdapter extends a1.b_2 {

    public DownloadDeleteAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final void d(f1.e_2 statement, Object value) {
        Long id = ((Download)value).id;
        if (id == null) {
            statement.m(1);
        } else {
            statement.l(1, id);
        }

    }

    @Override
    public final String b() {
        return "DELETE FROM `Download` WHERE `id` = ?";
    }
}
