/*
 * Runnable that deletes one history row by id and then drops its website from History.idCache.
 */
package app.bookmark.data;

public final class HistoryDeleteTask implements Runnable {
    public final History item;

    public HistoryDeleteTask(History item) {
        this.item = item;
    }

    @Override
    public final void run() {
        HistoryDao historyDao = DatabaseProvider.database.getHistoryDao();
        History item = this.item;
        HistoryDaoImpl dao = (HistoryDaoImpl) historyDao;
        dao.db.assertNotMainThread();
        dao.db.beginTransaction();
        try {
            dao.deleteAdapter.handle(item);
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }
        // Runs after the commit. From then on HistorySaveTask no longer finds the deleted id and
        // inserts a new row the next time that website is saved.
        History.idCache.remove(this.item.website);
    }
}
