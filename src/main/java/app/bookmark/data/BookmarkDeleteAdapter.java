package app.bookmark.data;

import a1.b_2;
import a1.g_2;
import f1.e_2;

/**
 * Deletes by id only. A null id binds NULL, which matches no row.
 */
public final class BookmarkDeleteAdapter extends b_2 {
    public BookmarkDeleteAdapter(g_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String b() {
        return "DELETE FROM `Bookmark` WHERE `id` = ?";
    }

    @Override
    public void d(e_2 supportSQLiteStatement, Object obj) {
        Bookmark bookmark = (Bookmark) obj;
        if (bookmark.id == null) {
            supportSQLiteStatement.m(1);
        } else {
            supportSQLiteStatement.l(1, bookmark.id.longValue());
        }
    }
}
