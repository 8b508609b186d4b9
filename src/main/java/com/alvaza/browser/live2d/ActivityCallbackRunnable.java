/*
 * Defers a four-argument call whose target depends on the mode. Mode 0 applies a model list
 * through the nested Live2dMainActivity$15 object, mode 1 runs a bitmap-to-file task, and any
 * other mode runs a named-file task. The four slots are untyped so that one class can carry each
 * argument shape, and the caller must store values that fit the casts of the chosen branch.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$15;
import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

public final class ActivityCallbackRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object third;
    public final Object second;
    public final Object fourth;

    public ActivityCallbackRunnable(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes the mode at 2 and stores the uri in third and the file in second. This matches the
     * default branch, which reads third as the String and second as the File.
     */
    public ActivityCallbackRunnable(Live2dMainActivity activity, String uri, File file, Runnable runnable) {
        this.mode = 2;
        this.first = activity;
        this.third = uri;
        this.second = file;
        this.fourth = runnable;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 reads the slots in order as the owner, the list, the String and the popup
                // view.
                Live2dMainActivity$15.applyModelList((Live2dMainActivity$15) this.first, (List) this.second, (String) this.third, (Live2dModelSelectorPopupView) this.fourth);
                return;
            case 1:
                Live2dMainActivity.runBitmapFileTask0((Live2dMainActivity) this.first, (Bitmap) this.second, (File) this.third, (Runnable) this.fourth);
                return;
            default:
                Live2dMainActivity.runNamedFileTask0((Live2dMainActivity) this.first, (String) this.third, (File) this.second, (Runnable) this.fourth);
                return;
        }
    }
}
