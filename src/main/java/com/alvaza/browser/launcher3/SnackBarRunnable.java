package com.alvaza.browser.launcher3;

import ui.SnackBarHelper;

/**
 * 显示SnackBar的任务
 */
public final class SnackBarRunnable implements Runnable {
    public final String snackBarText;

    public SnackBarRunnable(String snackBarText) {
        this.snackBarText = snackBarText;
    }

    /**
     * The text is fixed at construction, so a posted or delayed run shows that same text.
     */
    @Override
    public final void run() {
        SnackBarHelper.showSnackBar(snackBarText);
    }
}
