package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import java.util.List;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to different methods on the Live2dMainActivity.
 */
public final class ActivityListTextTask implements Runnable {
    
    
    public final int mode;
    /**
     * Fields are typed Object because the second constructor stores a Live2dMainActivity$18, a
     * Live2dModelPopupHost and a String extra in them.
     */
    public final Object activity;
    public final Object list;
    public final String text;
    public final int index;
    public final Object callback;
    
    
    /**
     * Mode 0 exports and 1 imports the model at index. Any mode of 2 or more reaches
     * openModelPopup, whose casts need the argument types of the second constructor.
     */
    public ActivityListTextTask(Live2dMainActivity activity, List list, int index, String text, Runnable callback, int mode) {
        
        this.mode = mode;
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.text = text;
        this.callback = callback;
    }
    
    /**
     * Fixes mode 2. The String extra is carried in the callback field and cast back to String in
     * run.
     */
    public ActivityListTextTask(Live2dMainActivity$18 activity, Live2dModelPopupHost list, String text, int index, String extra) {
        
        this.mode = 2;
        this.activity = activity;
        this.list = list;
        this.text = text;
        this.index = index;
        this.callback = extra;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.exportModelAt(index,
                   (Live2dMainActivity) activity,
                   (Runnable) callback,
                   text,
                   (List) list);
                break;
            case 1:
                Live2dMainActivity.importModelAt(index,
                  (Live2dMainActivity) activity,
                  (Runnable) callback,
                  text,
                  (List) list);
                break;
            default:
                Live2dMainActivity$18.openModelPopup((Live2dMainActivity$18) activity,
                  (Live2dModelPopupHost) list,
                  text,
                  index,
                  (String) callback);
        }
    }
    
}
