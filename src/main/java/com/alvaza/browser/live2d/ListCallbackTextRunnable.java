package com.alvaza.browser.live2d;

import java.util.List;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to the appropriate method on the Live2dMainActivity.
 */
public final class ListCallbackTextRunnable implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final List list;
    public final String text;
    public final Runnable callback;


    /**
     * Mode 0 refreshes the entries and any other value saves them. The constructor takes callback
     * and text before list, while both target methods take list first.
     */
    public ListCallbackTextRunnable(int mode, Live2dMainActivity activity, Runnable callback, String text, List list) {

        this.mode = mode;
        this.activity = activity;
        this.list = list;
        this.text = text;
        this.callback = callback;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity.refreshModelEntries(activity,
                   list,
                   callback,
                   text);
                break;
            default:
                Live2dMainActivity.saveModelEntries(activity,
                   list,
                   callback,
                   text);
                break;
        }
    }

}
