package app.bookmark.data;

/**
 * Deletes by id alone; a null id matches no row.
 */
public final class HistoryDeleteAdapter extends a1.b_2 {

    public HistoryDeleteAdapter(a1.g_2 database) {
        super(database);
    }

    @Override
    public final void d(f1.e_2 statement, Object value) {
        Long id = ((History)value).id;
        if (id == null) {
            statement.m(1);
        } else {
            statement.l(1, id);
        }

    }

    @Override
    public final String b() {
        return "DELETE FROM `History` WHERE `id` = ?";
    }
}
