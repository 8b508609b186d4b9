package com.android.launcher3;

import app.launcher.states.AllAppsState;

/**
 * A state of the home screen: how far down the all-apps panel sits (getVerticalProgress, 0 fully
 * up, 1 fully down) and which elements show (getVisibleElements, bit flags).
 */
public class LauncherState {

    // Bit of getVisibleElements(): the all-apps container shows.
    public static final int ALL_APPS_CONTENT = 2;

    public static final LauncherState HOME = new LauncherState(0, 0);
    public static final AllAppsState ALL_APPS = new AllAppsState();

    public final int id;
    public final int visibleElements;

    public LauncherState(int id, int visibleElements) {
        this.id = id;
        this.visibleElements = visibleElements;
    }

    public float getVerticalProgress() {
        return 1f;
    }

    public int getVisibleElements() {
        return visibleElements;
    }
}
