package com.alvaza.browser.live2d;

import android.graphics.Bitmap;

import java.io.File;

/**
 *  Implements the logic for various operations using the saveBitmapToFile and shareBitmapFile methods.
 * It uses a switch and two different methods to handle the tasks.
 */
public final class BitmapFileTask implements Runnable {
    
    
    public final int mode;
    public final Live2dMainActivity activity;
    public final Bitmap bitmap;
    public final File file;
    public final Runnable callback;
    
    
    /**
     * Mode 0 saves the bitmap to file and any other value shares it. The same bitmap, file and
     * callback reach both methods, so one task class serves either path.
     */
    public BitmapFileTask(Live2dMainActivity activity, Bitmap bitmap, File file, Runnable callback, int mode) {
        
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
        this.file = file;
        this.callback = callback;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.saveBitmapToFile(activity, bitmap, file, callback);
                break;
            default:
                Live2dMainActivity.shareBitmapFile(activity, bitmap, file, callback);
        }
    }
    
}
