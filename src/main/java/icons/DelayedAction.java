package icons;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.HistoryDaoImpl;
import app.launcher2.MaintenanceTask;

/**
 * A follow-up step posted with a delay, chosen by kind. Kind 3 trims the history table (off the
 * main thread); kind 4 refreshes the download badge again.
 */
public final class DelayedAction implements Runnable {
    public final int kind;

    public DelayedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                HistoryDaoImpl historyDao = (HistoryDaoImpl) DatabaseProvider.database.getHistoryDao();
                historyDao.db.assertNotMainThread();
                SupportSQLiteStatement stmt = historyDao.trimQuery.acquire();
                historyDao.db.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    historyDao.db.setTransactionSuccessful();
                } finally {
                    historyDao.db.endTransaction();
                    historyDao.trimQuery.release(stmt);
                }
                break;
            default:
                new MaintenanceTask(4).run();
                break;
        }
    }
}
