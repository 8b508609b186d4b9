/*
 * A stored download record, plus per-row UI state for the download list. create fills a fresh
 * record with the file, the source page and a creation time. save then writes it on a background
 * thread: it inserts when id is null and stores the new row id, or updates the existing row
 * otherwise. Only the columns bound by DownloadInsertAdapter and DownloadUpdateAdapter are
 * persisted; flags, selected and the listeners stay in memory.
 */
package app.bookmark.data;

import android.view.View;

import androidx.room.Entity;

import app.files.DateFormats;
import app.files.ThreadUtils;

import java.util.Date;

@Entity
public final class Download {

    /**
     * Null until the row is inserted; save() uses null to choose insert over update.
     */
    public Long id;

    public Long taskId;
    public String fileName = "";
    public String filePath;
    public String speed = "";
    public String fileSize = "";
    public String downloadUrl = "";
    public String srcUrl = "";
    public String srcTitle = "";
    public String createTime = "";

    public long createTimestamp;

    /**
     * downloadsItems sorts rows with 1 ahead of rows with 0.
     */
    public int isTop = 0;  // No=0 or Yes=1

    public long duration;
    public long currentProgress;
    public int percent;
    public int state = 3;
    public boolean fileExist = true;

    public int flags;
    /**
     * Set while the row is selected in the download list.
     */
    public boolean selected;
    public View.OnClickListener stateClickListener;
    public View.OnClickListener menuListener;
    public View.OnClickListener clickListener;
    public View.OnTouchListener dragListener;

    /**
     * Leaves id null, so the first save() inserts. createTime and createTimestamp come from the
     * same Date, so they match.
     */
    public static Download create(String fileName, String filePath, String downloadUrl, String title, String url) {
        Download item = new Download();
        item.taskId = null;
        item.fileName = fileName;
        item.filePath = filePath;
        item.downloadUrl = downloadUrl;
        item.srcTitle = title;
        item.srcUrl = url;

        // 创建时间
        Date date = new Date();
        item.createTime = DateFormats.formatDate(date);
        item.createTimestamp = date.getTime();
        return item;
    }
    public final void save() {
        Download download = this;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                // lock
                synchronized(download) {
                    if (download.id == null) {
                        // The insert path restamps both time fields to the moment of writing,
                        // replacing what create() set.
                        Date date = new Date();
                        download.createTime = DateFormats.formatDate(date);
                        download.createTimestamp = date.getTime();
                        DownloadDao downloadDao = DatabaseProvider.database.getWebSiteDao();
                        // Works through the DAO's public adapter fields, so getWebSiteDao must
                        // return a DownloadDaoImpl or this cast throws.
                        DownloadDaoImpl dao = (DownloadDaoImpl) downloadDao;
                        dao.db.assertNotMainThread();
                        dao.db.beginTransaction();
                        Long insertedId;
                        try {
                            long rowId = dao.insertAdapter.insertAndReturnId(download);
                            dao.db.setTransactionSuccessful();
                            insertedId = rowId;
                        } finally {
                            dao.db.endTransaction();
                        }
                        // Assigned only after the transaction has ended. If the insert throws, id
                        // stays null and a later save() tries the insert again.
                        download.id = insertedId;
                    } else {
                        DownloadDao downloadDao = DatabaseProvider.database.getWebSiteDao();
                        DownloadDaoImpl dao = (DownloadDaoImpl) downloadDao;
                        dao.db.assertNotMainThread();
                        dao.db.beginTransaction();
                        try {
                            // Rewrites every persisted column of the row with this id.
                            dao.updateAdapter.handle(download);
                            dao.db.setTransactionSuccessful();
                        } finally {
                            dao.db.endTransaction();
                        }
                    }
                }
            }
        });
    }


    @Override
    public final String toString() {
        return "Download{" +
                "id=" + id +
                ", taskId=" + taskId +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", srcUrl='" + srcUrl + '\'' +
                ", srcTitle='" + srcTitle + '\'' +
                '}';
    }
}
