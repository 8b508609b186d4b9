package com.alvaza.browser.launcher3.allapps;

import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.HistoryDaoImpl;

import f1.e_2;

import listener.OnConfirmListener;

public final class AllAppsContainerView$ClearConfirmListener implements OnConfirmListener {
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
            bookmarkDaoImpl.database.b();
            e_2 deleteAllStatement = bookmarkDaoImpl.deleteAllStatement.a();
            bookmarkDaoImpl.database.c();
            // If q() throws, g() is skipped, but f() still runs and the statement is still handed
            // back through c().
            try {
                deleteAllStatement.q();
                bookmarkDaoImpl.database.g();
            } finally {
                bookmarkDaoImpl.database.f();
                bookmarkDaoImpl.deleteAllStatement.c(deleteAllStatement);
            }
            // The list is refreshed only after the delete has finished.
            container.refreshBookmarks();
        }
    }
}
