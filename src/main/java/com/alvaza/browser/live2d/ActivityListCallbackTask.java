/*
 * Bundles a list, an index, a text value and a follow-up Runnable for Live2dMainActivity. On run()
 * it forwards them, in the order index, activity, callback, text, list, to one of two static
 * methods chosen by mode.
 */
package com.alvaza.browser.live2d;

import java.util.List;

/**
 *  Implements the logic for various operations on the Live2dMainActivity.
 * It uses a switch to dispatch to previewModelAt or onModelSelected.
 */
public final class ActivityListCallbackTask implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    public final List list;
    public final int index;
    public final String text;
    public final Runnable callback;


    public ActivityListCallbackTask(Live2dMainActivity activity, List list, int index, String text, Runnable callback, int mode) {

        this.mode = mode;
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.text = text;
        this.callback = callback;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity.previewModelAt(index, activity, callback, text, list);
                break;
            // Any mode other than 0, including negatives, routes to onModelSelected, so only 0
            // reaches the preview path.
            default:
                Live2dMainActivity.onModelSelected(index,
                                activity,
                                callback,
                                text,
                                list);
        }
    }

}
