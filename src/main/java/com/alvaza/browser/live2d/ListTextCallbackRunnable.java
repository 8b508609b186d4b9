/*
 * Defers an operation that hands a list of model entries, a callback and a text to
 * Live2dMainActivity. The first constructor fixes mode 0 for applyModelEntries, and the second
 * fixes mode 1 for mergeModelEntries.
 */
package com.alvaza.browser.live2d;

import java.util.List;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to the appropriate method on the Live2dMainActivity.
 */
public final class ListTextCallbackRunnable implements Runnable {
    
    
    public final int mode;
    public final Live2dMainActivity activity;
    public final List list;
    public final String text;
    public final Runnable callback;
    
    
    public ListTextCallbackRunnable(Live2dMainActivity activity, List list, String text, Runnable callback) {
        
        this.mode = 0;
        this.activity = activity;
        this.list = list;
        this.text = text;
        this.callback = callback;
    }
    
    /**
     * The callback for the merge path must be a ListCallbackTextRunnable, whose own mode picks
     * refreshModelEntries or saveModelEntries when it runs.
     */
    public ListTextCallbackRunnable(Live2dMainActivity activity, List list, ListCallbackTextRunnable callback, String text) {
        
        this.mode = 1;
        this.activity = activity;
        this.list = list;
        this.callback = callback;
        this.text = text;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.applyModelEntries(activity,
                   list,
                   callback,
                   text);
                break;
            default:
                Live2dMainActivity.mergeModelEntries(activity,
                   list,
                   callback,
                   text);
        }
    }
    
}
