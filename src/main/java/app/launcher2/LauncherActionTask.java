/*
 * Runs one of several launcher actions on run(), chosen by the kind given at construction. The
 * actions are adding an image-search shortcut, doing nothing for kind 1, checking the size of the
 * browsing history, refreshing the search bar or the tab count, reloading the Live2D model, or
 * clearing Live2D scenes and restarting motion loops. Each run performs exactly one of these.
 */
package app.launcher2;

import android.database.Cursor;
import android.util.LruCache;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppLive2DManager;
import com.alvaza.browser.live2d.Live2dMainActivity;
import com.dahai.browser.R;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.History;
import app.bookmark.data.HistoryDaoImpl;
import app.files.ThreadUtils;
import icons.DelayedAction;
import app.wallpaper.Live2dWallpaperLayerView;
import search.LoadRequest;

public final class LauncherActionTask implements Runnable {

    public final int kind;
    public LauncherActionTask(int kind) {
        this.kind = kind;
    }

    public final void run() {
        switch (kind) {
            case 0:
                Launcher launcher = Launcher.instance;
                String title = launcher.getString(R.string.search_pic);
                Integer icon = R.mipmap.tusopian;
                // Adds a shortcut with no source intent, the search_pic string as its title, a
                // request created for the tusopian key and the matching mipmap icon; the final
                // false is passed straight to addShortcut.
                launcher.addShortcut(null, title, LoadRequest.create("tusopian", null), icon, false);
                break;
            case 1:
                break;
            case 2:
                LruCache<String, Long> cache = History.idCache;
                AppDatabase database = DatabaseProvider.database;
                // History is counted only once the database provider has been set, so a null
                // database skips the check.
                if (database != null) {
                    long count = 0L;
                    HistoryDaoImpl historyDao = (HistoryDaoImpl) database.getHistoryDao();
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM history", 0);
                    // Room rejects this query on the main thread, so this case must be run from a
                    // background thread.
                    historyDao.db.assertNotMainThread();
                    Cursor cursor = DBUtil.query(historyDao.db, query, false, null);

                    // The cursor and the pooled query are released in finally, even when reading
                    // the count throws.
                    try {
                        if (cursor.moveToFirst()) {
                            count = cursor.getLong(0);
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }

                    // More than 500 rows schedules DelayedAction(3) one second later; 500 rows or
                    // fewer does nothing.
                    if (count > 500L) {
                        ThreadUtils.runAfterDelay(new DelayedAction(3), 1000L);
                    }
                }
                break;
            case 3:
                Launcher.refreshSearchBar();
                break;
            case 4:
                Launcher.updateTabCount();
                break;
            case 5:
                Live2dMainActivity.refreshModel();
                break;
            case 6:
                int layer = Live2dWallpaperLayerView.ZERO_INDEX;
                // Any Throwable from the Live2D engine is swallowed, so a failure there cannot
                // escape run().
                try {
                    LAppDelegate.useLauncherInstance();
                    LAppLive2DManager.getInstance().clearMultiPersonScreenScenes();
                } catch (Throwable ignored) {
                }
                break;
            default:
                int currentLayer = Live2dWallpaperLayerView.ZERO_INDEX;
                // Restarts every motion loop on the GL thread using the delegate's configured
                // interval, and failures are ignored here as well.
                try {
                    LAppDelegate.useLauncherInstance();
                    LAppDelegate.getInstance().getLive2DManager().startAllMotionsLoopOnGlThread(LAppDelegate.getInstance().getMotionLoopIntervalSeconds());
                } catch (Throwable ignored) {
                }
        }

    }
}
