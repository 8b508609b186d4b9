/*
 * Applies a stage number to a Launcher when run, picking the calls by how that number compares
 * with 3.
 */
package app.launcher.callback;

import app.constants.ConstantHolder;

import com.alvaza.browser.launcher3.Launcher;

public final class StageRunnable implements Runnable {
    public final Launcher launcher;
    public final int stage;

    public StageRunnable(Launcher launcher, int stage, boolean check) {
        this.launcher = launcher;
        this.stage = stage;
    }

    @Override
    public final void run() {
        Launcher launcher = this.launcher;
        int i = stage;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        Integer maxStage = 3;
        // Stages below 3 go through all steps; stage 3 only sets the stage; later stages do nothing
        if (i < 3) {
            // For example, stage 0 gives setStage(1), then setStageProgress(2), then setState(3),
            // in that order.
            launcher.setStage(1);
            launcher.setStageProgress(2);
            launcher.setState(maxStage);
        } else if (i == 3) {
            launcher.setStage(maxStage);
        } else {
            launcher.getClass();
        }
    }
}
