/*
 * Receives the result of a PixelCopy request and passes it to one of two result handlers on
 * Live2dMainActivity, chosen by the mode. The captured bitmap, activity, target file, callback and
 * text go along with it.
 */
package com.alvaza.browser.live2d;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import java.io.File;

public final class PixelCopyFinishListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final int mode;
    public final Bitmap bitmap;
    public final Live2dMainActivity activity;
    public final File file;
    public final Runnable callback;
    public final String text;

    public PixelCopyFinishListener(int mode, Bitmap bitmap, Live2dMainActivity live2dMainActivity, File file, Runnable runnable, String text) {
        this.mode = mode;
        this.activity = live2dMainActivity;
        this.bitmap = bitmap;
        this.callback = runnable;
        this.text = text;
        this.file = file;
    }

    @Override
    public final void onPixelCopyFinished(int i) {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.onPixelCopyResult0(i, this.bitmap, this.activity, this.file, this.callback, this.text);
                return;
            default:
                Live2dMainActivity.onPixelCopyResult1(i, this.bitmap, this.activity, this.file, this.callback, this.text);
                return;
        }
    }
}
