/*
 * Runs one of three jobs chosen by type and casts the target to the class that job needs. Type 0
 * must come with the all-apps container, type 1 with the custom wallpaper activity, and any other
 * type with the Live2D wallpaper view, or the cast throws. Type 0 empties the downloads directory,
 * drops Aria tasks and, when clearAll is set, the stored rows, then reports to the main thread.
 * Type 1 resets or recentres the wallpaper crop, and the rest drive Live2D motion playback.
 */
package app.allapps.menu;

import android.graphics.Matrix;
import android.os.Environment;
import android.view.KeyEvent;

import com.arialyy.aria.core.Aria;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.live2d.LAppLive2DManager;
import com.alvaza.browser.live2d.Live2dCarousel;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.DownloadDaoImpl;
import app.files.FileUtils;
import app.files.ThreadUtils;
import app.wallpaper.Live2dWallpaperView;

import java.io.File;

/**
 * Background work chosen by type: 0 clears downloads, 1 resets the custom wallpaper,
 * anything else plays or checks Live2D motions.
 */
public final class BackgroundActionRunnable implements Runnable {
    public final int type;
    public final KeyEvent.Callback target;
    /**
     * Its meaning depends on type: also delete stored download rows, do a full wallpaper reset, or
     * start playing all motions.
     */
    public final boolean clearAll;

    public BackgroundActionRunnable(KeyEvent.Callback target, boolean clearAll, int type) {
        this.type = type; this.target = target; this.clearAll = clearAll;
    }

    @Override public void run() {
        switch (type) {
            case 0: {
                AllAppsContainerView container = (AllAppsContainerView) target;
                long bytesFreed = 0;
                // The size is measured before deleting, so bytesFreed is the directory's size at
                // that moment. It stays 0 when the directory is null or missing. The directory is
                // recreated empty afterwards.
                File downloadDir = container.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir != null && downloadDir.exists()) {
                    bytesFreed = AllAppsContainerView.getFolderSize(downloadDir);
                    FileUtils.deleteRecursively(downloadDir);
                    downloadDir.mkdirs();
                }
                // Aria failures are swallowed so the database cleanup and the report still run.
                try {
                    Aria.download(container.activity).removeAllTask(false);
                } catch (Exception ignored) {
                }
                if (clearAll)
                    ((DownloadDaoImpl) DatabaseProvider.database.getWebSiteDao()).deleteAll();
                // The list refresh and the toast touch views, so they are posted to the main
                // thread along with the measured byte count.
                ThreadUtils.runOnMainThread(new ClearSpaceRunnable(container, clearAll, bytesFreed));
                break;
            }
            case 1: {
                CustomWallpaperActivity activity = (CustomWallpaperActivity) target;
                // A full reset restores the defaults and records the resulting image matrix. The
                // two flags then take the current flip values.
                if (clearAll) {
                    activity.resetToDefault();
                    activity.savedMatrix = new Matrix(activity.cropView.getImageMatrix());
                    activity.restorePending = activity.flipX;
                    activity.wallpaperApplied = activity.flipY;
                } else {
                    activity.flipX = false;
                    activity.flipY = false;
                    activity.centerCropImage();
                }
                // When gravity drift is on and a crop view exists, zoom returns to 1.0 after
                // either branch.
                if (activity.gravityDriftEnabled && activity.cropView != null) {
                    activity.zoomScale = 1.0f;
                }
                break;
            }
            default: {
                Live2dWallpaperView view = (Live2dWallpaperView) target;
                boolean endReached = false;
                try {
                    LAppLive2DManager manager = view.delegate.getLive2DManager();
                    if (manager != null) {
                        // -1 is passed as the screen to both calls. With clearAll, sequential
                        // playback of every motion starts before the check.
                        if (clearAll) manager.playAllMotionsOnceSequentialForScreen(-1);
                        // endReached is true only when a manager exists and no play-all run is
                        // active. Any Throwable leaves it false, and the result is reported either
                        // way.
                        endReached = !manager.isAnyPlayAllMotionsRunningForScreen(-1);
                    }
                } catch (Throwable ignored) {}
                Live2dCarousel.reportMotionEndReached(endReached);
                break;
            }
        }
    }
}
