/*
 * Defers one text-driven action on Live2dMainActivity. The constructor stores a mode and a string,
 * and run() passes the activity and that string to the static method for the mode, covering
 * motion, expression, subtitle, speech, model config and voice setting.
 */
package com.alvaza.browser.live2d;

/**
 *  A task that implements the main logic for various operations.
 * It uses a switch to dispatch to different methods on the Live2dMainActivity.
 */
public final class ActivityTextTask implements Runnable {
    
    
    public final int mode;
    public final Live2dMainActivity activity;
    public final String text;
    
    
    public ActivityTextTask(int mode, Live2dMainActivity activity, String text) {
        
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }
    
    
    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                Live2dMainActivity.playMotion(activity,
                   text);
                break;
            case 1:
                Live2dMainActivity.setExpression(activity,
                   text);
                break;
            case 2:
                Live2dMainActivity.showSubtitle(activity,
                   text);
                break;
            case 3:
                Live2dMainActivity.speakText(activity,
                   text);
                break;
            case 4:
                Live2dMainActivity.applyModelConfig(activity,
                   text);
                break;
            // Mode 5 and every value outside 0 to 4 apply the voice setting, so an unknown mode is
            // not ignored.
            default:
                Live2dMainActivity.applyVoiceSetting(activity, text);
        }
    }
    
}
