/*
 * Defers one of three Live2dMainActivity model-file steps to whoever runs this Runnable. Each step
 * receives the same activity, name, file, callback and int value.
 */
package com.alvaza.browser.live2d;

import java.io.File;

public final class ActivityActionRunnable implements Runnable {
    public final int kind;
    public final Live2dMainActivity activity;
    public final String name;
    public final File file;
    public final Runnable callback;
    public final int value;

    /**
     * The parameters fill differently named fields: input goes to name, dir to file, canvasWarning
     * to callback and judgeBrightness to value, and kind comes last.
     */
    public ActivityActionRunnable(Live2dMainActivity activity, String input, File dir, Runnable canvasWarning, int judgeBrightness, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.name = input;
        this.file = dir;
        this.callback = canvasWarning;
        this.value = judgeBrightness;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Live2dMainActivity.processModelFile(activity, name, file, callback, value);
                break;
            case 1:
                Live2dMainActivity.prepareModelFile(activity, name, file, callback, value);
                break;
            // Every kind other than 0 or 1 runs finishModelFile.
            default:
                Live2dMainActivity.finishModelFile(activity, name, file, callback, value);
                break;
        }
    }
}
