package com.alvaza.browser.launcher3;

import android.view.View;

public final class Workspace$ShowViewRunnable implements Runnable {
    public final View view;
    public final Runnable runnable;

    public Workspace$ShowViewRunnable(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    /**
     * Makes the view visible before running the follow-up, so the follow-up already sees it shown.
     * Either field may be null.
     */
    @Override
    public final void run() {
        View view = this.view;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }
}
