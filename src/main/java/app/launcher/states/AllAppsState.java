/*
 * A launcher state whose visible elements are the all-apps content alone and whose vertical
 * progress is zero.
 */
package app.launcher.states;

import com.android.launcher3.LauncherState;

/**
 * The all-apps panel fully up and shown.
 */
public class AllAppsState extends LauncherState {

    public AllAppsState() {
        super(1, ALL_APPS_CONTENT);
    }

    @Override
    public int getVisibleElements() {
        return ALL_APPS_CONTENT;
    }

    @Override
    public float getVerticalProgress() {
        return 0f;
    }
}
