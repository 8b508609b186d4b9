package com.android.launcher3;

import com.alvaza.browser.live2dv2.LAppView;

/**
 * Runs on the Cubism 2 view's GL thread. Tag 12 hands the task to the renderer, to run after its
 * next frame.
 */
public final class LAppViewTask implements Runnable {
    public final LAppView view;
    public final int tag;
    public final Runnable task;

    public LAppViewTask(LAppView view, int tag, Runnable task) {
        this.view = view;
        this.tag = tag;
        this.task = task;
    }

    @Override
    public void run() {
        if (tag == 12) {
            LAppView.invokeRunAfterNextRender(view, task);
        }
    }
}
