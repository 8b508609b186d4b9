/*
 * DAO for the history table, built on a RoomDatabase and holding one adapter or shared statement
 * per write. Tasks in this package cast to this class and use its public adapters inside their own
 * transactions. The class itself runs delete-all, a title search, a filtered recent-list query and
 * a single-row update. Both queries map rows into History objects the same way, looking up each
 * column index once before the loop.
 */
package app.bookmark.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class HistoryDaoImpl implements HistoryDao {
    public final androidx.room.RoomDatabase db;
    public final HistoryInsertAdapter insertAdapter;
    public final HistoryDeleteAdapter deleteAdapter;
    public final HistoryUpdateAdapter updateAdapter;
    public final HistoryDeleteAllQuery deleteAllQuery;
    public final HistoryTrimQuery trimQuery;

    public HistoryDaoImpl(androidx.room.RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new HistoryInsertAdapter(database);
        this.deleteAdapter = new HistoryDeleteAdapter(database);
        this.updateAdapter = new HistoryUpdateAdapter(database);
        this.deleteAllQuery = new HistoryDeleteAllQuery(database);
        this.trimQuery = new HistoryTrimQuery(database);
    }

    /**
     * Removes every history row. The statement from acquire() goes back to release() in finally,
     * even when executeUpdateDelete() throws.
     */
    public final void deleteAll() {
        this.db.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteAllQuery.acquire();
        // The statement is acquired before the transaction begins; the finally block ends the
        // transaction first and then releases the statement.
        this.db.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllQuery.release(stmt);
        }
    }

    /**
     * Returns at most 6 rows whose title contains the given text; the raw ArrayList holds History
     * objects.
     */
    public final ArrayList searchByTitle(String title) {
        // '%'||?||'%' wraps the bound text for a substring LIKE. Any % and _ inside the text also
        // act as wildcards, and ASCII letters match case-insensitively. group by title leaves one
        // row per distinct title.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM history where title like '%'||?||'%'  group by title limit 6", 1);
        if (title == null) {
            // A null title makes the pattern NULL, and LIKE NULL is never true, so the result is
            // empty.
            query.bindNull(1);
        } else {
            query.bindString(1, title);
        }

        this.db.assertNotMainThread();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, query, false, null);
        ArrayList list;

        try {
            // Indexes are resolved once, so a missing column throws before any row is read.
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int titleIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int websiteIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "website");
            int createTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int createTimestampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTimestamp");
            int isTopIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isTop");
            int closeTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closeType");
            list = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                History item = new History();
                if (cursor.isNull(idIndex)) {
                    item.id = null;
                } else {
                    item.id = cursor.getLong(idIndex);
                }

                // NULL text columns come back as null and replace the History defaults.
                item.title = cursor.getString(titleIndex);
                item.website = cursor.getString(websiteIndex);
                item.createTime = cursor.getString(createTimeIndex);
                item.createTimestamp = cursor.getLong(createTimestampIndex);
                item.isTop = cursor.getInt(isTopIndex);
                item.closeType = cursor.getInt(closeTypeIndex);
                list.add(item);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return list;
    }

    /**
     * Returns up to count rows with closeType 1 whose id is not in executedIds, newest
     * createTimestamp first.
     */
    public final ArrayList findExcludingIds(int count, List executedIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM history where   closeType=1 and  id NOT IN  (");
        int size = executedIds.size();
        // Adds one placeholder per id, comma separated; for example, three ids give NOT IN (?,?,?)
        // and argCount 4. An empty list gives NOT IN (), which SQLite accepts and which excludes
        // nothing.
        for (int i = 0; i < size; i++) {
            builder.append("?");
            if (i < size - 1) {
                builder.append(",");
            }
        }
        builder.append(") order by  createTimestamp desc limit ");
        builder.append("(");
        builder.append("?");
        builder.append(")");
        String sql = builder.toString();
        int argCount = size + 1;
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire(sql, argCount);
        int argIndex = 1;

        // Ids fill positions 1 to size in list order. Each element must be a Long, or the loop
        // throws ClassCastException.
        for (Long executedId : (List<Long>) executedIds) {
            if (executedId == null) {
                // A NULL inside NOT IN makes the test NULL for every id not otherwise listed, so
                // the query then returns no rows.
                query.bindNull(argIndex);
            } else {
                query.bindLong(argIndex, executedId);
            }

            ++argIndex;
        }

        // count takes the last position, after all the ids.
        query.bindLong(argCount, (long)count);
        this.db.assertNotMainThread();
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, query, false, null);
        ArrayList list;

        try {
            int idIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int titleIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int websiteIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "website");
            int createTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int createTimestampIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTimestamp");
            int isTopIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "isTop");
            int closeTypeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closeType");
            list = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                History item = new History();
                if (cursor.isNull(idIndex)) {
                    item.id = null;
                } else {
                    item.id = cursor.getLong(idIndex);
                }

                item.title = cursor.getString(titleIndex);
                item.website = cursor.getString(websiteIndex);
                item.createTime = cursor.getString(createTimeIndex);
                item.createTimestamp = cursor.getLong(createTimestampIndex);
                item.isTop = cursor.getInt(isTopIndex);
                item.closeType = cursor.getInt(closeTypeIndex);
                list.add(item);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return list;
    }

    /**
     * Rewrites every column of the row with data's id in one transaction; a null id matches no
     * row.
     */
    public final void update(History data) {
        this.db.assertNotMainThread();
        this.db.beginTransaction();

        try {
            this.updateAdapter.handle(data);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }
}
