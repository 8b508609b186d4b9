package com.alvaza.browser.live2d;

import com.alvaza.browser.mmd.MMDModelPickerPopupView;
import com.alvaza.browser.mmd.MmdModelLoader;

/**
 *  Implements three interfaces: DanceStopListener, PickerListener, and TopDirCallback.
 * It uses the activity reference to handle the onDanceStop() and onTopDir() callbacks.
 */
public final class ActivityCallbacks implements MmdModelLoader.DanceStopListener, MMDModelPickerPopupView.PickerListener, ModelZipImporter.TopDirCallback {

    /**
     * Held for this object's lifetime. Each callback forwards to a static method on
     * Live2dMainActivity with this instance as the first argument.
     */
    public final Live2dMainActivity activity;

    public ActivityCallbacks(Live2dMainActivity activity) {
        this.activity = activity;
    }

    /**
     *  Calls the activity's onDanceStopped() method.
     */
    @Override
    public void onDanceStop() {
        Live2dMainActivity.onDanceStopped(activity);
    }

    /**
     *  Callback from the TopDirCallback interface.
     * Calls the activity's onModelTopDir() method to handle the top directory.
     * @param topDir The top directory.
     */
    @Override
    public void onTopDir(String topDir) {
        // topDir is passed through unchanged, with no null or empty check here.
        Live2dMainActivity.onModelTopDir(activity, topDir);
    }
}
