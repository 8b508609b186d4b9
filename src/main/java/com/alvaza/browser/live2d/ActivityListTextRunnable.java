/*
 * Holds the arguments of one list operation on Live2dMainActivity and runs it later. Modes 0, 1
 * and 2 pass index, activity, a Runnable callback, text and the list to the load, reload or remove
 * method. Any other mode opens the model popup, with a popup host in place of the callback.
 */
package com.alvaza.browser.live2d;

import java.util.ArrayList;
import java.util.List;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to different methods on the Live2dMainActivity.
 */
public final class ActivityListTextRunnable implements Runnable {
    
    
    public final int mode;
    public final Live2dMainActivity activity;
    public final List list;
    public final int index;
    public final String text;
    /**
     * Typed Object so it can hold either a Runnable from the first constructor or a
     * Live2dModelPopupHost from the second. run() casts it back according to the mode.
     */
    public final Object callback;
    
    
    public ActivityListTextRunnable(Live2dMainActivity activity, List list, int index, String text, Runnable callback, int mode) {
        
        this.mode = mode;
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.text = text;
        this.callback = callback;
    }
    
    public ActivityListTextRunnable(Live2dMainActivity activity, int index, ArrayList list, String text, Live2dModelPopupHost callback) {
        
        // Fixed at 3 so run() takes the default branch, where the list must be an ArrayList and
        // the callback a Live2dModelPopupHost.
        this.mode = 3;
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.text = text;
        this.callback = callback;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.loadModelAt(index,
                   activity,
                   (Runnable) callback,
                   text,
                   list);
                break;
            case 1:
                Live2dMainActivity.reloadModelAt(index,
                   activity,
                   (Runnable) callback,
                   text,
                   list);
                break;
            case 2:
                Live2dMainActivity.removeModelAt(index,
                   activity,
                   (Runnable) callback,
                   text,
                   list);
                break;
            default:
                Live2dMainActivity.showModelPopup(activity, index, (ArrayList) list, text, (Live2dModelPopupHost) callback);
        }
    }
    
}
