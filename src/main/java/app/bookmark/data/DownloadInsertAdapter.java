/*
 * Turns a Download into the 17 bound values of an INSERT OR IGNORE on the Download table;
 * Download.save calls insertAndReturnId with it inside its own transaction. Nullable object fields
 * bind NULL, and primitive fields are widened to long.
 */
package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Binds a Download for the INSERT in createQuery(). Positions 1 to 17 follow that column list, so change
 * both together.
 */
public final class DownloadInsertAdapter extends androidx.room.EntityInsertionAdapter<Object> {
    public DownloadInsertAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object value) {
        Download entity = (Download)value;
        Long id = entity.id;
        // Download.save only inserts while id is null, so this branch binds NULL there, and the
        // returned row id becomes the object's id.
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

        // String fields keep their "" defaults unless set to null, in which case NULL is stored.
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

        // int fields widen to long without change; for example, isTop 1 is stored as 1.
        statement.bindLong(11, (long)entity.isTop);
        statement.bindLong(12, entity.createTimestamp);
        statement.bindLong(13, entity.duration);
        statement.bindLong(14, entity.currentProgress);
        statement.bindLong(15, (long)entity.percent);
        statement.bindLong(16, (long)entity.state);
        // Stored as 1 for true and 0 for false, the form DownloadDaoImpl reads back with != 0.
        statement.bindLong(17, (long)(entity.fileExist ? 1 : 0));
    }

    @Override
    public final String createQuery() {
        // With OR IGNORE, a row that would violate a constraint is skipped without an exception,
        // rather than replacing the stored one.
        return "INSERT OR IGNORE INTO `Download`(`id`,`taskId`,`fileName`,`filePath`,`speed`,`fileSize`,`downloadUrl`,`srcUrl`,`srcTitle`,`createTime`,`isTop`,`createTimestamp`,`duration`,`currentProgress`,`percent`,`state`,`fileexist`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
