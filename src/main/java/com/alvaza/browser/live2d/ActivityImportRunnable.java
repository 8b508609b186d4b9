/*
 * Defers one of three import-related calls. Mode 0 hands a popup host and two Strings to the
 * nested Live2dMainActivity$18 object, and mode 1 runs a named-file task on the activity. Any
 * other mode passes an ArrayList, a name and a callback to the activity. The slots are untyped, so
 * the stored values must fit the casts of the branch the mode selects.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import java.io.File;
import java.util.ArrayList;

public final class ActivityImportRunnable implements Runnable {
    public final int mode;
    public final Object activity;
    public final String name;
    public final Object file;
    public final Object callback;

    public ActivityImportRunnable(Object activity, Object file, String name, Object callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
        this.name = name;
        this.callback = callback;
    }

    /**
     * Fixes the mode at 1. That branch casts activity, file and callback back to the types taken
     * here.
     */
    public ActivityImportRunnable(Live2dMainActivity activity, String str, File file, Runnable runnable) {
        this.mode = 1;
        this.activity = activity;
        this.name = str;
        this.file = file;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // In this branch, callback holds a String rather than a Runnable, and file holds
                // the popup host.
                Live2dMainActivity$18.runHostTask1((Live2dMainActivity$18) this.activity, (Live2dModelPopupHost) this.file, this.name, (String) this.callback);
                return;
            case 1:
                Live2dMainActivity.runNamedFileTask2((Live2dMainActivity) this.activity, this.name, (File) this.file, (Runnable) this.callback);
                return;
            default:
                Live2dMainActivity.runListCallbackTask((Live2dMainActivity) this.activity, (ArrayList) this.file, this.name, (Runnable) this.callback);
                return;
        }
    }
}
