/*
 * Delivers a value and a string to one of four Live2dMainActivity appliers. The value is held as
 * Object and cast in run() to the type the chosen mode expects, such as a
 * LAppDelegate.TransformState for mode 0.
 */
package com.alvaza.browser.live2d;

import java.util.ArrayList;

/**
 *  A task that implements the logic for various operations.
 * It uses a switch to dispatch to different methods.
 */
public final class ActivityValueTextRunnable implements Runnable {


    public final int mode;
    public final Live2dMainActivity activity;
    /**
     * Its runtime type must match the mode, for example an ArrayList for mode 2. A mismatch throws
     * ClassCastException when run() executes.
     */
    public final Object data;
    public final String text;


    public ActivityValueTextRunnable(Live2dMainActivity activity, Object data, String text, int mode) {

        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.text = text;
    }

    public ActivityValueTextRunnable(Live2dMainActivity activity, String text, String data) {

        // Mode 3 takes the default branch, which passes text before data to updateModelLabel.
        this.mode = 3;
        this.activity = activity;
        this.text = text;
        this.data = data;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity.applyTransformState(activity, (LAppDelegate.TransformState) data, text);
                break;
            case 1:
                Live2dMainActivity.applyScreenModelSelection(activity, (LAppDelegate.ScreenModelSelection) data, text);
                break;
            case 2:
                Live2dMainActivity.applyModelList(activity,
                   (ArrayList) data,
                   text);
                break;
            default:
                Live2dMainActivity.updateModelLabel(activity, text, (String) data);
        }
    }

}
