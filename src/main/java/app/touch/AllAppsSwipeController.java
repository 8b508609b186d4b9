package app.touch;

import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;

import app.tasks.StateAnimationController;

/**
 * The swipe between the home screen and the all-apps panel: up from HOME opens ALL_APPS, down
 * from ALL_APPS returns HOME.
 */
public class AllAppsSwipeController extends StateAnimationController {

    public AllAppsSwipeController(Launcher launcher) {
        super(launcher);
    }

    @Override
    public LauncherState getTargetState(LauncherState fromState, boolean isForward) {
        if (fromState == LauncherState.HOME && isForward) {
            return LauncherState.ALL_APPS;
        }
        if (fromState == LauncherState.ALL_APPS && !isForward) {
            return LauncherState.HOME;
        }
        return fromState;
    }
}
