/*
 * Defers one of four activity tasks. Modes 0 to 2 carry an index, a list, a count, a name and a
 * popup host into three popup tasks. The second constructor sets mode 3, which runs a
 * handler-and-file task instead. The three Object slots change meaning between these two shapes,
 * so an instance from the first constructor works only with modes 0 to 2.
 */
package com.alvaza.browser.live2d;

import android.os.Handler;

import java.io.File;
import java.util.List;

public final class ActivityPopupRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity activity;
    public final int index;
    public final int count;
    public final Object items;
    public final Object name;
    public final Object host;

    public ActivityPopupRunnable(Live2dMainActivity activity, int index, List items, int count, String name, Live2dModelPopupHost host, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.count = count;
        this.items = items;
        this.name = name;
        this.host = host;
    }

    /**
     * Fixes the mode at 3. items holds the Handler, name the Runnable and host the File, and the
     * default branch casts them back in that order.
     */
    public ActivityPopupRunnable(Live2dMainActivity activity, int index, int count, Handler handler, Runnable runnable, File file) {
        this.mode = 3;
        this.activity = activity;
        this.index = index;
        this.count = count;
        this.items = handler;
        this.name = runnable;
        this.host = file;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runPopupTask0(this.activity, this.index, (List) this.items, this.count, (String) this.name, (Live2dModelPopupHost) this.host);
                return;
            case 1:
                Live2dMainActivity.runPopupTask1(this.activity, this.index, (List) this.items, this.count, (String) this.name, (Live2dModelPopupHost) this.host);
                return;
            case 2:
                Live2dMainActivity.runPopupTask2(this.activity, this.index, (List) this.items, this.count, (String) this.name, (Live2dModelPopupHost) this.host);
                return;
            // Reached by mode 3 and by any value above 2 or below 0.
            default:
                Live2dMainActivity.runHandlerFileTask(this.activity, this.index, this.count, (Handler) this.items, (Runnable) this.name, (File) this.host);
                return;
        }
    }
}
