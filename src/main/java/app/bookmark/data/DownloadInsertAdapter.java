package app.bookmark.data;

import com.alvaza.browser.entity.dao.AppDatabase;

/**
 * Binds a Download for the INSERT in b(). Positions 1 to 17 follow that column list, so change
 * both together.
 */
public final class DownloadInsertAdapter extends a1.b_2 {
    public DownloadInsertAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final void d(f1.e_2 statement, Object value) {
        Download entity = (Download)value;
        Long id = entity.id;
        if (id == null) {
            statement.m(1);
        } else {
            statement.l(1, id);
        }

        Long taskId = entity.taskId;
        if (taskId == null) {
            statement.m(2);
        } else {
            statement.l(2, taskId);
        }

        // Fields start as "" in Download but are public and may be set to null, so each one is
        // still checked.
        String fileName = entity.fileName;
        if (fileName == null) {
            statement.m(3);
        } else {
            statement.n(3, fileName);
        }

        String filePath = entity.filePath;
        if (filePath == null) {
            statement.m(4);
        } else {
            statement.n(4, filePath);
        }

        String speed = entity.speed;
        if (speed == null) {
            statement.m(5);
        } else {
            statement.n(5, speed);
        }

        String fileSize = entity.fileSize;
        if (fileSize == null) {
            statement.m(6);
        } else {
            statement.n(6, fileSize);
        }

        String downloadUrl = entity.downloadUrl;
        if (downloadUrl == null) {
            statement.m(7);
        } else {
            statement.n(7, downloadUrl);
        }

        String srcUrl = entity.srcUrl;
        if (srcUrl == null) {
            statement.m(8);
        } else {
            statement.n(8, srcUrl);
        }

        String srcTitle = entity.srcTitle;
        if (srcTitle == null) {
            statement.m(9);
        } else {
            statement.n(9, srcTitle);
        }

        String createTime = entity.createTime;
        if (createTime == null) {
            statement.m(10);
        } else {
            statement.n(10, createTime);
        }

        // Ints are widened to long, and fileExist goes in as 1 or 0.
        statement.l(11, (long)entity.isTop);
        statement.l(12, entity.createTimestamp);
        statement.l(13, entity.duration);
        statement.l(14, entity.currentProgress);
        statement.l(15, (long)entity.percent);
        statement.l(16, (long)entity.state);
        statement.l(17, (long)(entity.fileExist ? 1 : 0));
    }

    @Override
    public final String b() {
        // OR IGNORE: a row that breaks a constraint, such as an id already present, is skipped
        // without an error.
        return "INSERT OR IGNORE INTO `Download`(`id`,`taskId`,`fileName`,`filePath`,`speed`,`fileSize`,`downloadUrl`,`srcUrl`,`srcTitle`,`createTime`,`isTop`,`createTimestamp`,`duration`,`currentProgress`,`percent`,`state`,`fileexist`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
