/*
 * Turns a Download into the bound values of an UPDATE that rewrites every stored column of the row
 * with the same id. Download.save runs it through handle inside a transaction once id is set.
 * Positions 1 to 17 bind in the same order as DownloadInsertAdapter.
 */
package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Binds a Download for the UPDATE in createQuery(): 17 SET values, then the id again at position 18 for the
 * WHERE clause.
 */
public final class DownloadUpdateAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<Object> {

    public DownloadUpdateAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        Download entity = (Download)value;
        // Position 1 sets id to the same value that position 18 uses in WHERE, so the key is
        // rewritten with itself and stays unchanged.
        Long id = entity.id;
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }

        Long taskId = entity.taskId;
        if (taskId == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, taskId);
        }

        // A null string field stores NULL, while fields left at "" store the empty string.
        String fileName = entity.fileName;
        if (fileName == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, fileName);
        }

        String filePath = entity.filePath;
        if (filePath == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, filePath);
        }

        String speed = entity.speed;
        if (speed == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, speed);
        }

        String fileSize = entity.fileSize;
        if (fileSize == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, fileSize);
        }

        String downloadUrl = entity.downloadUrl;
        if (downloadUrl == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, downloadUrl);
        }

        String srcUrl = entity.srcUrl;
        if (srcUrl == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, srcUrl);
        }

        String srcTitle = entity.srcTitle;
        if (srcTitle == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, srcTitle);
        }

        String createTime = entity.createTime;
        if (createTime == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, createTime);
        }

        statement.bindLong(11, (long)entity.isTop);
        statement.bindLong(12, entity.createTimestamp);
        statement.bindLong(13, entity.duration);
        statement.bindLong(14, entity.currentProgress);
        statement.bindLong(15, (long)entity.percent);
        statement.bindLong(16, (long)entity.state);
        // true becomes 1 and false becomes 0, as in the insert adapter.
        statement.bindLong(17, (long)(entity.fileExist ? 1 : 0));
        // The same id as position 1. If it is null, WHERE id = NULL matches no row and handle
        // changes nothing.
        Long whereId = entity.id;
        if (whereId == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, whereId);
        }

    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a constraint failure throws and rolls back this statement. The caller's
        // transaction then ends without setTransactionSuccessful, so nothing from it is committed.
        return "UPDATE OR ABORT `Download` SET `id` = ?,`taskId` = ?,`fileName` = ?,`filePath` = ?,`speed` = ?,`fileSize` = ?,`downloadUrl` = ?,`srcUrl` = ?,`srcTitle` = ?,`createTime` = ?,`isTop` = ?,`createTimestamp` = ?,`duration` = ?,`currentProgress` = ?,`percent` = ?,`state` = ?,`fileexist` = ? WHERE `id` = ?";
    }
}
