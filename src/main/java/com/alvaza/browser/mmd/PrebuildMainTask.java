/*
 * Prepares the main model, from its directory, name and texture directory, into the first scene of
 * a shared list and logs the elapsed milliseconds. The result is always null.
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;
import android.util.Log;

import com.alvaza.mmd.CoreLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 主模型 prepareInto，并记录耗时 */
public final class PrebuildMainTask implements Callable<Object> {
    public final MmdModelLoader model;
    public final String modelDir, modelName, textureDir;
    public final List<CoreLogic.PrebuiltScene> scenes;

    public PrebuildMainTask(MmdModelLoader model, String modelDir, String modelName,
                     String textureDir, ArrayList<CoreLogic.PrebuiltScene> scenes) {
        this.model = model;
        this.modelDir = modelDir; this.modelName = modelName; this.textureDir = textureDir;
        this.scenes = scenes;
    }

    @Override
    public final Object call() {
        long t0 = SystemClock.uptimeMillis();
        // The main model is written into slot 0, so an empty scene list makes get throw
        // IndexOutOfBoundsException.
        model.engine.prepareInto(modelDir, modelName, textureDir, scenes.get(0));
        Log.i("MMDModel", "build item[0] 主: " + (SystemClock.uptimeMillis() - t0) + "ms");
        return null;
    }
}
