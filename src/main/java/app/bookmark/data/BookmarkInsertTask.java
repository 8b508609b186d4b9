package app.bookmark.data;

import app.files.ThreadUtils;

public final class BookmarkInsertTask implements Runnable {
    public final Bookmark bookmark;

    public BookmarkInsertTask(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public final void run() {
        // The write happens on a background thread, so run() returns before the row exists.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                BookmarkDao dao = DatabaseProvider.database.getBookmarkDao();
                Bookmark bookmark = BookmarkInsertTask.this.bookmark;
                BookmarkDaoImpl daoImpl = (BookmarkDaoImpl) dao;
                daoImpl.database.checkThread();
                daoImpl.database.beginTransaction();
                try {
                    daoImpl.deletionAdapter.insert(bookmark);
                    daoImpl.database.markSuccessful();
                } finally {
                    // endTransaction always runs. If markSuccessful was not reached because the
                    // insert threw, the transaction is not committed.
                    daoImpl.database.endTransaction();
                }
            }
        });
    }
}
