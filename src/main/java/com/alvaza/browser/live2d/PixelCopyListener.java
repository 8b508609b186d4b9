package com.alvaza.browser.live2d;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import java.io.File;

/**
 *  Implements the OnPixelCopyFinishedListener to call the handlePixelCopyResult method.
 * It passes the stored parameters to that method to handle the finished pixel copy operation.
 */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final Live2dMainActivity activity;
    public final Bitmap bitmap;
    public final Runnable callback;
    public final String text;
    public final File file;

    public PixelCopyListener(Live2dMainActivity activity, Bitmap bitmap, Runnable callback, String text, File file) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
        this.text = text;
        this.file = file;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        // result is the PixelCopy status code and goes first. handlePixelCopyResult also takes
        // bitmap before activity and file before callback, an order unlike the constructor's.
        Live2dMainActivity.handlePixelCopyResult(result, bitmap, activity, file, callback, text);
    }
}
