package app.launcher.callback;

import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;

/**
 * When run, this moves the launcher's state manager to LauncherState.HOME.
 */
public final class LauncherCleanupTask implements Runnable {

    public final Launcher launcher;

    public LauncherCleanupTask(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.stateManager.goToState(LauncherState.HOME);
    }
}
