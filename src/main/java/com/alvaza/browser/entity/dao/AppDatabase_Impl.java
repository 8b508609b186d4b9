package com.alvaza.browser.entity.dao;

import a1.h_2;

import android.content.Context;

import androidx.room.InvalidationTracker;

import app.bookmark.data.AppDatabaseCallback;
import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DownloadDao;
import app.bookmark.data.DownloadDaoImpl;
import app.bookmark.data.HistoryDao;
import app.bookmark.data.HistoryDaoImpl;

import java.util.HashMap;

/**
 * Builds each DAO lazily on first request and keeps it for the life of this database object.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * The fields are volatile so a thread on the unlocked fast path sees a fully built DAO, never
     * a half-constructed one.
     */
    public volatile HistoryDaoImpl historyDao;
    public volatile BookmarkDaoImpl appInfoDao;
    public volatile DownloadDaoImpl webSiteDao;

    @Override
    public final InvalidationTracker d() {
        // No shadow tables and no views are declared, so both maps stay empty.
        final HashMap shadowTablesMap = new HashMap<>(0);
        final HashMap viewTables = new HashMap<>(0);
        // Only these table names are watched for changes; a table left out here would not trigger
        // invalidation.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "WebSite", "Bookmark", "History",
                "Download");
    }

    /**
     * Fails before anything is opened if the configuration carries no context.
     */
    @Override
    public final f1.b_2 e(final a1.a_2 configuration) {
        final h_2 openCallback = new h_2(configuration, new AppDatabaseCallback(this));

        final Context context = configuration.b;
        final String name = configuration.c;

        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }

        ((f1.c) configuration.a).getClass();
        return new f1.b_2(context, name, openCallback);
    }

    @Override
    public final BookmarkDao getAppInfoDao() {
        // Double-checked locking: the unlocked read avoids synchronizing once the DAO exists; the
        // second check inside the lock stops two threads each creating one.
        if (appInfoDao != null) {
            return appInfoDao;
        } else {
            synchronized(this) {
                if(appInfoDao == null) {
                    appInfoDao = new BookmarkDaoImpl(this);
                }
                return appInfoDao;
            }
        }
    }

    @Override
    public final DownloadDao getWebSiteDao() {
        // Same double-checked pattern as getAppInfoDao, locking on this database instance.
        if (webSiteDao != null) {
            return webSiteDao;
        } else {
            synchronized(this) {
                if(webSiteDao == null) {
                    webSiteDao = new DownloadDaoImpl(this);
                }
                return webSiteDao;
            }
        }
    }

    @Override
    public final HistoryDao getHistoryDao() {
        // Same double-checked pattern; all three getters share the one lock.
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new HistoryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }
}
