/*
 * Runs after the PMX file has been resolved and checks that the request is still current before
 * touching the view. It creates the manager's view if needed, attaches it when it has no parent,
 * makes it visible and starts the model. Only on success does it resume rendering and record the
 * page.
 */
package app.wallpaper;

import android.util.Log;
import android.view.View;

import com.alvaza.browser.wallpaper.WallpaperManager2;

/** Second half of {@code WallpaperManager2.showMMD}: attaches the view and starts the model. */
public final class MmdApplyTask implements Runnable {
    public final WallpaperManager2 manager;
    public final int generation;
    public final String path;
    public final String dir;
    public final String pmx;
    public final String name;

    public MmdApplyTask(WallpaperManager2 manager, int generation, String path, String dir, String pmx, String name) {
        this.manager = manager;
        this.generation = generation;
        this.path = path;
        this.dir = dir;
        this.pmx = pmx;
        this.name = name;
    }

    @Override
    public final void run() {
        WallpaperManager2 manager = this.manager;
        int generation = this.generation;
        String path = this.path;
        String dir = this.dir;
        String pmx = this.pmx;
        String name = this.name;
        // A generation that no longer matches requestCounter is discarded without touching the
        // view.
        if (generation != manager.requestCounter) {
            Log.i("WallpaperManager", "showMMD: 过期解析结果已丢弃 " + path);
            return;
        }
        if (manager.live2DView == null) {
            // Created lazily. createView may return null, which ends the task with an error log.
            manager.live2DView = manager.createView();
        }
        View live2DView = manager.live2DView;
        if (live2DView == null) {
            Log.e("WallpaperManager", "showMMD: failed to create Live2DWallpaperView");
            return;
        }
        // Only a view without a parent is attached.
        if (live2DView.getParent() == null) {
            manager.attachView();
        }
        if (manager.live2DView.getVisibility() != View.VISIBLE) {
            manager.live2DView.setVisibility(View.VISIBLE);
        }
        // On failure, rendering is not resumed and lastPage keeps its old value.
        if (!manager.live2DView.startMmdModel(dir, pmx, name)) {
            Log.e("WallpaperManager", "showMMD: live2DView.showMmdModel failed");
            return;
        }
        manager.live2DView.resumeRendering();
        manager.lastPage = 10;
    }
}
