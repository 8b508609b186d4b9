/*
 * Defers one of three model-list tasks on Live2dMainActivity. Every field is passed to the chosen
 * task in the same order, so only the mode decides which task runs.
 */
package com.alvaza.browser.live2d;

import java.util.List;

public final class ActivityModelListRunnable implements Runnable {
    public final int mode;
    public final Live2dMainActivity activity;
    public final int index;
    public final List items;
    public final Live2dModelPopupHost host;
    public final int count;
    public final String name;

    /**
     * All values are stored as given and none is checked here, so a null reaches the task
     * unchanged.
     */
    public ActivityModelListRunnable(Live2dMainActivity activity, int index, List items, int count, String name, Live2dModelPopupHost host, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.items = items;
        this.count = count;
        this.name = name;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.runModelListTask0(this.activity, this.index, this.items, this.count, this.name, this.host);
                return;
            case 1:
                Live2dMainActivity.runModelListTask1(this.activity, this.index, this.items, this.count, this.name, this.host);
                return;
            // Mode 2 and any other value outside 0 and 1 run runModelListTask2.
            default:
                Live2dMainActivity.runModelListTask2(this.activity, this.index, this.items, this.count, this.name, this.host);
                return;
        }
    }
}
