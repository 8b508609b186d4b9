/*
 * Holds a message given at construction and, each time it runs, passes it to
 * DownloadActivity.showSnackBar.
 */
package com.alvaza.browser.launcher3;

import app.activity.DownloadActivity;

/**
 * 显示SnackBar的任务
 */
public final class SnackBarRunnable implements Runnable {
    public final String snackBarText;

    public SnackBarRunnable(String snackBarText) {
        this.snackBarText = snackBarText;
    }

    @Override
    public final void run() {
        DownloadActivity.showSnackBar(snackBarText);
    }
}
