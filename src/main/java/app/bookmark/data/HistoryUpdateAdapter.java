package app.bookmark.data;

/**
 * Binds 7 SET values, then the id again at position 8 for the WHERE clause, so the id is written
 * back to itself.
 */
public final class HistoryUpdateAdapter extends a1.b_2 {

    public HistoryUpdateAdapter(a1.g_2 database) {
        super(database);
    }

    @Override
    public final void d(f1.e_2 statement, Object value) {
        History entity = (History)value;
        Long id = entity.id;
        if (id == null) {
            statement.m(1);
        } else {
            statement.l(1, id);
        }

        String title = entity.title;
        if (title == null) {
            statement.m(2);
        } else {
            statement.n(2, title);
        }

        String website = entity.website;
        if (website == null) {
            statement.m(3);
        } else {
            statement.n(3, website);
        }

        String createTime = entity.createTime;
        if (createTime == null) {
            statement.m(4);
        } else {
            statement.n(4, createTime);
        }

        statement.l(5, entity.createTimestamp);
        statement.l(6, (long)entity.isTop);
        statement.l(7, (long)entity.closeType);
        // A null id makes the WHERE clause "id = NULL", so nothing is updated.
        Long whereId = entity.id;
        if (whereId == null) {
            statement.m(8);
        } else {
            statement.l(8, whereId);
        }

    }

    @Override
    public final String b() {
        return "UPDATE OR ABORT `History` SET `id` = ?,`title` = ?,`website` = ?,`createTime` = ?,`createTimestamp` = ?,`isTop` = ?,`closeType` = ? WHERE `id` = ?";
    }
}
