package com.alvaza.browser.live2d;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to the appropriate method on the Live2dMainActivity.
 */
public final class ActivityTextAction implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final String text;


    public ActivityTextAction(int mode, Live2dMainActivity activity, String text) {

        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }


    @Override
    public final void run() {

        // Modes 0 to 3 are matched exactly, and any other value, including negatives, treats text
        // as a chosen folder. Every branch forwards the same text unchanged.
        switch (mode) {
            case 0:
                Live2dMainActivity.onRenameFinished(activity,
                   text);
                break;
            case 1:
                Live2dMainActivity.onCopyFinished(activity,
                   text);
                break;
            case 2:
                Live2dMainActivity.onShareReady(activity,
                   text);
                break;
            case 3:
                Live2dMainActivity.onPathChosen(activity,
                   text);
                break;
            default:
                Live2dMainActivity.onFolderChosen(activity, text);
        }
    }

}
