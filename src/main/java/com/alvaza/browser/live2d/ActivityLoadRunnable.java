/*
 * Defers one of five load tasks, picked by the mode: a host task on the nested
 * Live2dMainActivity$18 object, an MMD model load, a named-file task, a bitmap-to-file task, or a
 * task on two lists. The four Object slots are reused with a different meaning for each mode. Each
 * constructor must therefore put values where the matching branch reads them.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import android.graphics.Bitmap;

import com.alvaza.browser.mmd.MmdModelLoader;

import java.io.File;
import java.util.ArrayList;

public final class ActivityLoadRunnable implements Runnable {
    public final int mode;
    public final Object activity;
    public final Object name;
    public final Object payload;
    public final Object callback;

    /**
     * In this general form the caller chooses the mode and must store types that fit that branch's
     * casts. For example, mode 3 needs a Bitmap in payload and a File in name.
     */
    public ActivityLoadRunnable(Object activity, Object payload, Object name, Object callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.name = name;
        this.callback = callback;
    }

    /**
     * Sets the mode to 2 and puts the file in payload and the callback in callback, which branch 2
     * casts to File and Runnable.
     */
    public ActivityLoadRunnable(Live2dMainActivity activity, String name, File file, Runnable runnable) {
        this.mode = 2;
        this.activity = activity;
        this.name = name;
        this.payload = file;
        this.callback = runnable;
    }

    /**
     * Sets the mode to 1 and keeps the pmx name String in callback and the loader in payload.
     * Branch 1 reads callback as the second String and payload as the MmdModelLoader.
     */
    public ActivityLoadRunnable(Live2dMainActivity activity, String name, String pmxName, MmdModelLoader loader) {
        this.mode = 1;
        this.activity = activity;
        this.name = name;
        this.callback = pmxName;
        this.payload = loader;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity$18.runHostTask0((Live2dMainActivity$18) this.activity, (Live2dModelPopupHost) this.payload, (String) this.name, (String) this.callback);
                return;
            case 1:
                Live2dMainActivity.runMmdModelTask((Live2dMainActivity) this.activity, (String) this.name, (String) this.callback, (MmdModelLoader) this.payload);
                return;
            case 2:
                Live2dMainActivity.runNamedFileTask1((Live2dMainActivity) this.activity, (String) this.name, (File) this.payload, (Runnable) this.callback);
                return;
            case 3:
                Live2dMainActivity.runBitmapFileTask1((Live2dMainActivity) this.activity, (Bitmap) this.payload, (File) this.name, (Runnable) this.callback);
                return;
            // Modes 4 and above, and negative modes, end here. name must be a String, and both
            // payload and callback must be ArrayLists.
            default:
                Live2dMainActivity.runListsTask((Live2dMainActivity) this.activity, (String) this.name, (ArrayList) this.payload, (ArrayList) this.callback);
                return;
        }
    }
}
