package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$15;
import com.alvaza.browser.live2d.Live2dMainActivity.Live2dMainActivity$18;
import java.util.ArrayList;
import java.util.List;

/**
 *  A generic task that implements the main logic for various operations.
 * It uses a switch to dispatch to the appropriate method on the Live2dMainActivity, Live2dMainActivity$15, or Live2dMainActivity$18.
 */
public final class TargetValueTask implements Runnable {


    public final int mode;
    public final Object target;
    public final Object value;


    /**
     * Mode decides the class of target and the type of value. Modes 0 and 1 take a String, 2 a
     * List, and any other value an ArrayList, with a Live2dMainActivity target for 2 and above.
     */
    public TargetValueTask(Object target, int mode, Object value) {

        this.mode = mode;
        this.target = target;
        this.value = value;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:
                Live2dMainActivity$15.handleText((Live2dMainActivity$15) target, (String) value);
                break;
            case 1:
                Live2dMainActivity$18.onTextReceived((Live2dMainActivity$18) target, (String) value);
                break;
            case 2:
                Live2dMainActivity.updateModelList((Live2dMainActivity) target, (List) value);
                break;
            default:
                Live2dMainActivity.showModelList((Live2dMainActivity) target, (ArrayList) value);
        }
    }

}
