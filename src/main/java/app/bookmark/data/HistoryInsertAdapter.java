package app.bookmark.data;

/**
 * Binds a History for the INSERT in b(). Positions 1 to 7 follow that column list, so change both
 * together.
 */
public final class HistoryInsertAdapter extends a1.b_2 {

    public HistoryInsertAdapter(a1.g_2 database) {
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
    }

    @Override
    public final String b() {
        // OR IGNORE: a row that breaks a constraint, such as an id already present, is skipped
        // without an error.
        return "INSERT OR IGNORE INTO `History`(`id`,`title`,`website`,`createTime`,`createTimestamp`,`isTop`,`closeType`) VALUES (?,?,?,?,?,?,?)";
    }
}
