/*
 * Resolves which PMX file to load under modelPath, then posts MmdApplyTask to the main thread with
 * the directory, the file name and a root-relative path. The mode field is passed on as
 * MmdApplyTask's generation, which is compared there with the manager's requestCounter.
 */
package app.wallpaper;

import android.util.Log;

import app.files.ThreadUtils;

import com.alvaza.browser.mmd.PmxFiles;
import com.alvaza.browser.wallpaper.WallpaperManager2;

import java.io.File;

/**
 * Resolves the PMX file for {@code WallpaperManager2.showMMD} and hands the result to
 * {@link MmdApplyTask}.
 */
public final class MmdShowTask implements Runnable {
    public final WallpaperManager2 manager;
    public final String modelPath;
    public final String preferredPmx;
    public final int mode;

    public MmdShowTask(WallpaperManager2 manager, String modelPath, String preferredPmx, int mode) {
        this.manager = manager;
        this.modelPath = modelPath;
        this.preferredPmx = preferredPmx;
        this.mode = mode;
    }

    @Override
    public final void run() {
        WallpaperManager2 manager = this.manager;
        String modelPath = this.modelPath;
        String preferredPmx = this.preferredPmx;
        int mode = this.mode;
        PmxFiles.PmxResult result = PmxFiles.resolvePmx(modelPath);
        // With no resolved PMX, nothing is posted.
        if (!result.isResolved()) {
            Log.e("WallpaperManager", "showMMD: no .pmx found for " + modelPath);
            return;
        }
        String pmx = result.file.getName();
        // A non-empty preferredPmx replaces the resolved file name only if a file of that name
        // exists in the same directory. For example, a resolved a.pmx with b.pmx preferred and
        // present gives b.pmx.
        if (preferredPmx != null && !preferredPmx.isEmpty() && new File(result.dir, preferredPmx).exists()) {
            pmx = preferredPmx;
        }
        String dir = result.dir.getAbsolutePath();
        String rel = PmxFiles.relativeToRoot(new File(result.dir, pmx));
        // When no root-relative path can be made, modelPath itself is passed as the name.
        if (rel == null || rel.isEmpty()) {
            rel = modelPath;
        }
        Log.d("WallpaperManager", "showMMD: dir=" + dir + " pmx=" + pmx);
        ThreadUtils.runOnMainThread(new MmdApplyTask(manager, mode, modelPath, dir, pmx, rel));
    }
}
