/*
 * Concrete Room database for the WebSite, Bookmark, History and Download tables. While
 * initialising, Room calls createOpenHelper and createInvalidationTracker. AppDatabaseCallback
 * then reports the opened connection back through onOpened, which stores it and starts the
 * invalidation tracker on it. The three DAO getters each create, on first use, one implementation
 * bound to this database and reuse it afterwards. clearAllTables empties all four tables in a
 * single transaction.
 */
package com.alvaza.browser.entity.dao;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bookmark.data.AppDatabaseCallback;
import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DownloadDao;
import app.bookmark.data.DownloadDaoImpl;
import app.bookmark.data.HistoryDao;
import app.bookmark.data.HistoryDaoImpl;

import java.util.HashMap;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so that a DAO published inside a getter's synchronized block is seen fully built by
     * threads that take the unlocked fast path; this applies to all three fields.
     */
    public volatile HistoryDaoImpl historyDao;
    public volatile BookmarkDaoImpl appInfoDao;
    public volatile DownloadDaoImpl webSiteDao;

    /**
     * The tracker watches these four table names, with no shadow tables and no views, so observers
     * are notified when any of them changes.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap shadowTablesMap = new HashMap<>(0);
        final HashMap viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "WebSite", "Bookmark", "History",
                "Download");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The two identical strings are Room's identity hash and legacy hash for this schema;
        // RoomOpenHelper compares them with the hash stored in the database when it opens.
        final RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new AppDatabaseCallback(this),
                "09f455c3cd5e48c004bc83724e5a243b", "09f455c3cd5e48c004bc83724e5a243b");

        final Context context = configuration.context;
        final String name = configuration.name;

        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }

        // The name may be null, which the SupportSQLite helper treats as an in-memory database.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name).callback(openCallback).build());
    }

    /**
     * Called by AppDatabaseCallback.onOpen: hands the open database to Room and its invalidation
     * tracker.
     */
    public final void onOpened(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public final void clearAllTables() {
        // Room's check throws on the main thread unless main-thread queries were allowed in the
        // configuration, because emptying the tables is blocking disk work.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // The four deletes share one transaction, so a failure in any of them rolls back the
        // others: endTransaction in finally commits only after setTransactionSuccessful has been
        // reached.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `WebSite`");
            db.execSQL("DELETE FROM `Bookmark`");
            db.execSQL("DELETE FROM `History`");
            db.execSQL("DELETE FROM `Download`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Double-checked locking: the unlocked read returns an existing DAO, and the second check
     * under the lock ensures only one instance per database is created; the other two getters
     * follow the same pattern.
     */
    @Override
    public final BookmarkDao getAppInfoDao() {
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
