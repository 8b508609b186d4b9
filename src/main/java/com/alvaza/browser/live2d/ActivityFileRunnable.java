/*
 * Carries an activity, a String, a File, a callback and a count into one of three file tasks on
 * Live2dMainActivity, picked by the mode when run() executes. All five values pass unchanged, in
 * the same order, to whichever task is chosen. Only the mode decides the behaviour.
 */
package com.alvaza.browser.live2d;

import java.io.File;

public final class ActivityFileRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity activity;
    public final Runnable callback;
    public final int count;
    public final File file;
    public final String text;

    public ActivityFileRunnable(Live2dMainActivity activity, String text, File file, Runnable callback, int count, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
        this.file = file;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 select their own tasks, and every other value runs runFileTask2.
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runFileTask0(this.activity, this.text, this.file, this.callback, this.count);
                return;
            case 1:
                Live2dMainActivity.runFileTask1(this.activity, this.text, this.file, this.callback, this.count);
                return;
            default:
                Live2dMainActivity.runFileTask2(this.activity, this.text, this.file, this.callback, this.count);
                return;
        }
    }
}
