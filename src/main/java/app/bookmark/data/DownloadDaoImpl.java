/*
 * Room-style DAO for the download table, built from the database passed in. It owns one adapter or
 * shared statement per write operation and exposes them as public fields. Download.save and
 * DownloadDeleteTask use those fields directly inside their own transactions, while this class
 * runs the delete-all and the list query itself.
 */
package app.bookmark.data;

import android.database.Cursor;

import com.alvaza.browser.entity.dao.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDaoImpl implements DownloadDao {
    /**
     * The same instance as the AppDatabase given to the constructor, kept as a RoomDatabase for
     * transaction and thread checks.
     */
    public final androidx.room.RoomDatabase db;
    public final DownloadInsertAdapter insertAdapter;
    public final DownloadDeleteAdapter deleteAdapter;
    public final DownloadUpdateAdapter updateAdapter;
    public final DownloadDeleteAllQuery deleteAllQuery;

    public DownloadDaoImpl(AppDatabase database) {
        this.db = database;
        this.insertAdapter = new DownloadInsertAdapter(database);
        this.deleteAdapter = new DownloadDeleteAdapter(database);
        this.updateAdapter = new DownloadUpdateAdapter(database);
        this.deleteAllQuery = new DownloadDeleteAllQuery(database);
    }


    /**
     * Removes every download row. The statement from acquire() goes back to release() in finally,
     * even when executeUpdateDelete() throws.
     */
    public final void deleteAll() {
        this.db.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteAllQuery.acquire();
        // The statement is acquired before the transaction begins; the finally block ends the
        // transaction first and only then releases the statement.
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
     * Pinned downloads first, then newest first, at most 500 rows.
     */
    @Override
    public final List<Download> downloadsItems() {
        // The row limit is passed as a bound parameter rather than written into the SQL.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM download ORDER BY isTop DESC, createTimestamp DESC LIMIT ?", 1);
        query.bindLong(1, 500);
        this.db.assertNotMainThread();
        // false skips copying the cursor into memory and null means no cancellation signal, so the
        // loop reads the live cursor.
        Cursor cursor = androidx.room.util.DBUtil.query(this.db, query, false, null);
        try {
            ArrayList<Download> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Download item = new Download();
                // Column indexes are looked up by name on every row; a missing column throws
                // IllegalArgumentException.
                item.id = cursor.isNull(cursor.getColumnIndexOrThrow("id")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                item.taskId = cursor.isNull(cursor.getColumnIndexOrThrow("taskId")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("taskId"));
                // A NULL text column comes back as null and replaces the field's "" default.
                item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                item.speed = cursor.getString(cursor.getColumnIndexOrThrow("speed"));
                item.fileSize = cursor.getString(cursor.getColumnIndexOrThrow("fileSize"));
                item.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("downloadUrl"));
                item.srcUrl = cursor.getString(cursor.getColumnIndexOrThrow("srcUrl"));
                item.srcTitle = cursor.getString(cursor.getColumnIndexOrThrow("srcTitle"));
                item.createTime = cursor.getString(cursor.getColumnIndexOrThrow("createTime"));
                item.isTop = cursor.getInt(cursor.getColumnIndexOrThrow("isTop"));
                item.createTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("createTimestamp"));
                item.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                item.currentProgress = cursor.getLong(cursor.getColumnIndexOrThrow("currentProgress"));
                item.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
                item.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                // The column is named fileexist in lower case, matching the adapters' SQL; any
                // nonzero value reads as true.
                item.fileExist = cursor.getInt(cursor.getColumnIndexOrThrow("fileexist")) != 0;
                list.add(item);
            }
            return list;
        } finally {
            // Runs on both a normal return and an exception. release hands the query object back
            // to Room's pool, so it must not be used afterwards.
            cursor.close();
            query.release();
        }
    }
}
