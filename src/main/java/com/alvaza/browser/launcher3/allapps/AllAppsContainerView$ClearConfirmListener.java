package com.alvaza.browser.launcher3.allapps;

import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.HistoryDaoImpl;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.popup.anim.ConfirmListener;

public final class AllAppsContainerView$ClearConfirmListener implements ConfirmListener {
    public final AllAppsContainerView container;

    public AllAppsContainerView$ClearConfirmListener(AllAppsContainerView container) {
        this.container = container;
    }

    /**
     * Tab 0 clears bookmarks and tab 1 clears history. Any other tab does nothing.
     */
    @Override
    public final void onConfirm() {
        if (container.currentTab != 0) {
            if (container.currentTab == 1) {
                ((HistoryDaoImpl) DatabaseProvider.database.getHistoryDao()).deleteAll();
                container.refreshHistory();
            }
        } else {
            // clear bookmarks
            BookmarkDao appInfoDao = DatabaseProvider.database.getAppInfoDao();
            BookmarkDaoImpl bookmarkDaoImpl = (BookmarkDaoImpl) appInfoDao;
            bookmarkDaoImpl.__db.assertNotMainThread();
            SupportSQLiteStatement deleteAllStatement = bookmarkDaoImpl.__preparedStmtOfDeleteAll.acquire();
            bookmarkDaoImpl.__db.beginTransaction();
            // If the delete throws, the transaction is not marked successful, but it still ends
            // and the statement is still released.
            try {
                deleteAllStatement.executeUpdateDelete();
                bookmarkDaoImpl.__db.setTransactionSuccessful();
            } finally {
                bookmarkDaoImpl.__db.endTransaction();
                bookmarkDaoImpl.__preparedStmtOfDeleteAll.release(deleteAllStatement);
            }
            // The list is refreshed only after the delete has finished.
            container.refreshBookmarks();
        }
    }
}
