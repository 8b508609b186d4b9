/*
 * Rebuilds a saved scene on the loader. It compares its captured version with the loader's
 * generation counter. When they match, it loads each valid extra model, restores the transforms
 * and signals that loading is ready. When they differ, it only records the extras and the saved
 * values. Each extras entry is a String array whose second element is a file path and whose
 * optional third element is a motion.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import util.LogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Restores the extra models, transforms and camera values of a saved scene. When the loader's generation
 * has moved on, the extras are only recorded and loading is left to the pending rebuild.
 */
public final class RestoreSceneTask implements Runnable {
    public final MmdModelLoader owner;
    public final long version;
    public final List extras;
    public final float[][] transforms;
    public final float offsetX;
    public final float offsetY;

    public RestoreSceneTask(MmdModelLoader owner, long version, ArrayList extras, float[][] transforms,
                            float offsetX, float offsetY) {
        this.owner = owner;
        this.version = version;
        this.extras = extras;
        this.transforms = transforms;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void run() {
        MmdModelLoader loader = this.owner;
        long expectedVersion = this.version;
        List extraList = this.extras;
        float[][] transformArray = this.transforms;
        float x = this.offsetX;
        float y = this.offsetY;
        // The generation is read once, so the whole run treats the scene as either current or
        // stale, even if the counter changes partway through.
        boolean stale = loader.generation.get() != expectedVersion;
        if (extraList != null) {
            // Extras follow the dance motion when a dance is playing or the engine is already
            // running that motion; otherwise they take the engine's current motion.
            boolean followDance = loader.dancePlaying || (loader.danceMotion != null && loader.danceMotion.equals(loader.currentEngineMotion));
            String motion = followDance ? loader.danceMotion : loader.currentEngineMotion;
            Iterator it = extraList.iterator();
            while (it.hasNext()) {
                String[] entry = (String[]) it.next();
                // Entries with fewer than two elements, a null path or a path to a missing file
                // are skipped without logging.
                if (entry != null && entry.length >= 2 && entry[1] != null && new File(entry[1]).exists()) {
                    String extraMotion = entry.length > 2 ? entry[2] : null;
                    MmdModelLoader.ExtraModelEntry modelInfo = new MmdModelLoader.ExtraModelEntry(entry[1], extraMotion, entry[0]);
                    try {
                        // The entry is added before loading so that stale runs still record it. If
                        // loading fails it is removed again, so loadedExtras keeps only entries
                        // that loaded or were deferred.
                        loader.loadedExtras.add(modelInfo);
                        if (!stale) {
                            // The shared motion wins. The entry's own motion is used only when the
                            // chosen shared motion is null.
                            loader.loadExtraModel(modelInfo, motion != null ? motion : extraMotion);
                        }
                    } catch (Throwable e) {
                        StringBuilder message = LogBuilder.start("restoreScene extra load failed: ");
                        message.append(entry[1]);
                        Log.w("MMDModel", message.toString(), e);
                        loader.loadedExtras.remove(modelInfo);
                    }
                }
            }
        }
        String dir = loader.baseDir;
        if (dir != null) {
            loader.engine.setBaseDir(dir);
        }
        if (loader.engine.getMiku() != null) {
            loader.engine.getMiku().size();
        }
        // The selection is reset to the first model after the extras are added.
        loader.engine.setSelectedMiku(0);
        // Transforms and camera offsets are stored even when the run is stale, so they stay on the
        // loader for later use.
        loader.savedTransforms = transformArray;
        // The two offsets are kept as a two-element array in x, y order.
        loader.savedCameraDistance = new float[]{x, y};
        if (!stale) {
            loader.restoreTransforms();
        }
        StringBuilder summary = LogBuilder.start("restoreScene: extras=");
        summary.append(loader.loadedExtras.size());
        summary.append(" transforms=");
        summary.append(transformArray == null ? 0 : transformArray.length);
        // Stale runs add a suffix to the summary, so deferred loading can be told apart in the
        // log.
        summary.append(stale ? " (解析延至待执行的全场景重建)" : "");
        Log.i("MMDModel", summary.toString());
        // Readiness is signalled only for a current generation; stale runs do not signal it.
        if (!stale) {
            loader.notifyReady(false);
        }
    }
}
