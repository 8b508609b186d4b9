/*
 * Abstract Room database exposing three data-access accessors; the concrete subclass builds the
 * schema helper and the accessor instances.
 */
package com.alvaza.browser.entity.dao;

import androidx.room.RoomDatabase;

import app.bookmark.data.BookmarkDao;
import app.bookmark.data.DownloadDao;
import app.bookmark.data.HistoryDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract BookmarkDao getAppInfoDao();

    public abstract DownloadDao getWebSiteDao();

    public abstract HistoryDao getHistoryDao();
}
