/*
 * Runnable that, when run, queues work on a background thread. That work deletes the given
 * bookmark through the DAO's deletion adapter inside one Room transaction. The run method returns
 * immediately, and the delete happens later on the worker thread.
 */
package app.bookmark.data;

import app.files.ThreadUtils;

public final class BookmarkInsertTask implements Runnable {
    public final Bookmark bookmark;

    public BookmarkInsertTask(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public final void run() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                BookmarkDao dao = DatabaseProvider.database.getAppInfoDao();
                Bookmark bookmark = BookmarkInsertTask.this.bookmark;
                BookmarkDaoImpl daoImpl = (BookmarkDaoImpl) dao;
                // Room refuses this work on the main thread, which is why it is dispatched through
                // runInBackground.
                daoImpl.__db.assertNotMainThread();
                daoImpl.__db.beginTransaction();
                try {
                    daoImpl.__deletionAdapterOfBookmark.handle(bookmark);
                    daoImpl.__db.setTransactionSuccessful();
                } finally {
                    // endTransaction always runs. If setTransactionSuccessful was not reached
                    // because the delete threw, the transaction is not committed.
                    daoImpl.__db.endTransaction();
                }
            }
        });
    }
}
