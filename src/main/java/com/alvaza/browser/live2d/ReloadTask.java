package com.alvaza.browser.live2d;

import android.os.Handler;
import android.os.Looper;
import app.activity.DownloadActivity;
import app.files.DanceGroupStore;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.mmd.MMDDancePopupView;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.MmdModelLoader;
import com.alvaza.browser.mmd.MmdWallpaperView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import util.LogBuilder;

/**
 * Kind 3 rebuilds an MMD wallpaper scene: view, model folder, .pmx file name and the model's key
 * (its relative path, which also keys its dance groups and saved transforms). Otherwise it
 * downloads the app's installer once storage may be written: name is the file name, path the
 * target file, url the package and extra the source page recorded with the download.
 */
public final class ReloadTask implements Runnable {
    public final String name;
    public final String path;
    public final String url;
    public final String extra;
    public final MmdWallpaperView view;
    public final int kind;

    public ReloadTask(String name, String path, String url, String extra) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.extra = extra;
        this.view = null;
        this.kind = 0;
    }

    public ReloadTask(MmdWallpaperView view, String modelDir, String modelFile, String key, int kind) {
        this.view = view;
        this.name = modelDir;
        this.path = modelFile;
        this.url = key;
        this.extra = null;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 3) {
            DownloadActivity.startDownloadTask(name, path, url, name, extra, null, null);
            return;
        }
        view.requestedDir = name;
        view.requestedModel = path;
        view.requestedMotion = url;
        // The idle motions are resolved here in the background; the scene is built on the main thread.
        HashMap<String, File> vmds = MmdWallpaperView.buildMotionMap(true);
        ArrayList<String> idle = new ArrayList<>();
        for (Object vmd : DanceGroupStore.loadIdleVmds(url)) {
            File file = vmds.get(vmd);
            if (file != null) idle.add(file.getAbsolutePath());
        }
        // With none chosen for the model, the built-in idle motions loop.
        Launcher launcher = view.launcher;
        if (idle.isEmpty() && launcher != null) {
            MMDDancePopupView.ensureBuiltinIdleVmds(launcher);
            File builtIn = new File(MmdManager.getMotionDir(), "idle1");
            String[] files = builtIn.list();
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    if (LogBuilder.isMotion(file)) idle.add(new File(builtIn, file).getAbsolutePath());
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.detached || view.manager == null) return;
            // The scene starts in its first idle motion.
            if (!idle.isEmpty()) view.manager.pendingMotionDir = idle.get(0);
            view.manager.setModel(name, path);
            view.applyPrefsScene(url);
            MmdModelLoader scene = view.manager.scene;
            if (scene != null) {
                scene.setIdleMotions(idle);
                scene.startIdleLoop();
            }
            view.needsResume = true;
        });
    }
}
