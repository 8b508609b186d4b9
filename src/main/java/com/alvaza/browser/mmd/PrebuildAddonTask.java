/*
 * Prepares one extra model into its slot of a shared PrebuiltScene list through the loader's
 * engine, then logs how long the call took in milliseconds. It returns null and is run only for
 * that effect.
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;
import android.util.Log;

import com.alvaza.mmd.CoreLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 附加模型 prepareInto，并记录耗时 */
public final class PrebuildAddonTask implements Callable<Object> {
    public final MmdModelLoader model;
    public final MmdModelLoader.ExtraModelEntry info;
    public final String name;
    public final List<CoreLogic.PrebuiltScene> scenes;
    public final int index;
    public final boolean addonFlag;

    public PrebuildAddonTask(MmdModelLoader model, MmdModelLoader.ExtraModelEntry info, String name,
                      ArrayList<CoreLogic.PrebuiltScene> scenes, int index, boolean addonFlag) {
        this.model = model;
        this.info = info; this.name = name;
        this.scenes = scenes; this.index = index; this.addonFlag = addonFlag;
    }

    @Override
    public final Object call() {
        // uptimeMillis is monotonic, so changes to the wall clock do not skew the logged duration.
        long t0 = SystemClock.uptimeMillis();
        // The base directory falls back to motionPath when baseDir is null. index picks the scene
        // this task fills and must be below the list's size, or get throws
        // IndexOutOfBoundsException.
        model.engine.prepareInto(info.baseDir != null ? info.baseDir
                           : info.motionPath, info.motionPath,
             name, scenes.get(index), addonFlag);
        Log.i("MMDModel", "build item[" + index + "] 附加: "
              + (SystemClock.uptimeMillis() - t0) + "ms");
        return null;
    }
}
