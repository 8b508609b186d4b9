/*
 * Carries the outcome of a file operation back to Live2dMainActivity. Each mode names one finished
 * or failed callback for import, export, save or load, and run() calls it with the activity and
 * the stored string. Even modes 0, 2, 4 and 6 are the success callbacks, and the odd mode after
 * each is the matching failure.
 */
package com.alvaza.browser.live2d;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to the appropriate method on the Live2dMainActivity.
 */
public final class ActivityTextTask2 implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final String text;


    public ActivityTextTask2(int mode, Live2dMainActivity activity, String text) {

        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity.onImportFinished(activity, text);
                break;
            case 1:
                Live2dMainActivity.onImportFailed(activity, text);
                break;
            case 2:
                Live2dMainActivity.onExportFinished(activity, text);
                break;
            case 3:
                Live2dMainActivity.onExportFailed(activity, text);
                break;
            case 4:
                Live2dMainActivity.onSaveFinished(activity, text);
                break;
            case 5:
                Live2dMainActivity.onSaveFailed(activity, text);
                break;
            case 6:
                Live2dMainActivity.onLoadFinished(activity, text);
                break;
            case 7:
                Live2dMainActivity.onLoadFailed(activity, text);
                break;
            // Mode 8 and any value not listed above reach onDeleteFinished; this switch has no
            // delete-failure case.
            default:
                Live2dMainActivity.onDeleteFinished(activity, text);
        }
    }

}
