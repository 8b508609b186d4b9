/*
 * Runs one step of screenshot capture on Live2dMainActivity. The first constructor (mode 0) feeds
 * captureScreenshot, and the second (mode 1) feeds scheduleScreenshot with an Android Handler.
 * Both forms carry the same callback, text and file, plus three ints that run() passes through
 * unchanged.
 */
package com.alvaza.browser.live2d;

import android.os.Handler;

import java.io.File;

/**
 *  A task that implements the logic for various screenshot operations.
 * It uses a switch to dispatch to different methods.
 */
public final class ScreenshotTask implements Runnable {
    
    
    public final int mode;
    public final Live2dMainActivity activity;
    public final int firstInt;
    public final int secondInt;
    /**
     * Holds an int[] in mode 0 and a Handler in mode 1; run() casts it to the type its mode needs.
     */
    public final Object handler;
    public final Runnable callback;
    public final String text;
    public final File file;
    public final int flag;
    
    
    /**
     * The parameter order mirrors the captureScreenshot call: the int[] sits between firstInt and
     * secondInt, and flag comes last.
     */
    public ScreenshotTask(Live2dMainActivity activity, Runnable callback, String text, File file, int firstInt, int[] handler, int secondInt, int flag) {
        
        this.mode = 0;
        this.activity = activity;
        this.callback = callback;
        this.text = text;
        this.file = file;
        this.firstInt = firstInt;
        this.handler = handler;
        this.secondInt = secondInt;
        this.flag = flag;
    }
    
    /**
     * captureMode, fitMode and strategy are stored as firstInt, secondInt and flag, and run()
     * passes them to scheduleScreenshot in that order.
     */
    public ScreenshotTask(Live2dMainActivity activity, int captureMode, int fitMode, Handler handler, Runnable callback,
                   String text, File file, int strategy) {
        
        this.mode = 1;
        this.activity = activity;
        this.firstInt = captureMode;
        this.secondInt = fitMode;
        this.handler = handler;
        this.callback = callback;
        this.text = text;
        this.file = file;
        this.flag = strategy;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.captureScreenshot(activity,
                   callback,
                   text,
                   file,
                   firstInt,
                   (int[]) handler,
                   secondInt,
                   flag);
                break;
            default:
                Live2dMainActivity.scheduleScreenshot(activity,
                  firstInt,
                  secondInt,
                  (Handler) handler,
                  callback,
                  text,
                  file,
                  flag);
        }
    }
    
}
