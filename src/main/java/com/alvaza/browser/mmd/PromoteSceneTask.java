/*
 * Changes which model the loader treats as the main one, then runs an optional callback. Mode 0
 * removes the first extra entry and the engine's first model. It points the loader's base
 * directory, file name and rest motion at that entry, moves the selected index down by one and
 * saves fresh transforms. Any other mode lays the models out again and resets the camera distance.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import com.alvaza.mmd.CoreLogic;

import util.LogBuilder;

import java.io.File;

/**
 * Mode 0 promotes the first extra model to be the main model; any other mode re-lays out the models
 * and resets the camera distance. The callback, if given, runs afterwards.
 */
public final class PromoteSceneTask implements Runnable {
    public final int mode;
    public final MmdModelLoader loader;
    public final Runnable callback;

    public PromoteSceneTask(int mode, MmdModelLoader loader, Runnable callback) {
        this.mode = mode;
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MmdModelLoader owner = loader;
                Runnable onDone = callback;
                // remove(0) throws IndexOutOfBoundsException when loadedExtras is empty, so this
                // mode needs at least one extra.
                MmdModelLoader.ExtraModelEntry next = owner.loadedExtras.remove(0);
                owner.engine.removeMikuAt(0);
                File file = new File(next.motionPath);
                String dir = next.baseDir;
                // With no stored base directory, the parent of the file at motionPath is used. For
                // example, /a/b/m.pmx gives /a/b.
                if (dir == null) {
                    dir = file.getParent();
                }
                owner.baseDir = dir;
                owner.modelFileName = file.getName();
                owner.restMotion = next.extraPath;
                owner.engine.setBaseDir(owner.baseDir);
                CoreLogic engine = owner.engine;
                // Removing index 0 shifts the later models down by one, so the selection is moved
                // down as well. For example, 2 becomes 1, while Math.max keeps 0 at 0 instead of
                // -1.
                engine.setSelectedMiku(Math.max(0, engine.getSelectedMiku() - 1));
                // Transforms are captured after the promotion, so the saved set reflects the new
                // main model.
                owner.savedTransforms = owner.captureTransforms();
                StringBuilder message = LogBuilder.start("promoteMainToNext: new main=");
                message.append(owner.modelFileName);
                message.append(" in ");
                message.append(owner.baseDir);
                Log.i("MMDModel", message.toString());
                // The callback runs only when the steps above finish without throwing.
                if (onDone != null) {
                    onDone.run();
                    return;
                }
                return;
            }
            default: {
                MmdModelLoader owner = loader;
                Runnable onDone = callback;
                owner.layoutModels();
                try {
                    // Any Throwable from the camera reset is swallowed, so the callback still
                    // runs.
                    owner.engine.setTouchCameraDist(0.0f);
                } catch (Throwable ignored) {
                }
                if (onDone != null) {
                    onDone.run();
                    return;
                }
                return;
            }
        }
    }


}
