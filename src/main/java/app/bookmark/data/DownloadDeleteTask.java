/*
 * Runnable that deletes one Download row by id in its own transaction, through the DAO's public
 * delete adapter.
 */
package app.bookmark.data;

public final class DownloadDeleteTask implements Runnable {
    public final Download download;

    public DownloadDeleteTask(Download download) {
        this.download = download;
    }

    @Override
    public final void run() {
        // Reads the static field directly, so DatabaseProvider.getDatabase must already have run
        // or this throws NullPointerException.
        DownloadDao downloadDao = DatabaseProvider.database.getWebSiteDao();
        Download download = this.download;
        DownloadDaoImpl dao = (DownloadDaoImpl) downloadDao;
        dao.db.assertNotMainThread();
        dao.db.beginTransaction();

        try {
            dao.deleteAdapter.handle(download);
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }

    }
}
