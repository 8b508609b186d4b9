package runners;

import app.launcher2.ItemLoader;
import tasks.CallbackTask;

/**
 * Runs one bind step of a load task (kind 5) on its target, unless a newer load has started
 * since, whose steps replace it.
 */
public final class SelectorRunnable implements Runnable {
    public final ItemLoader.LoadTask task;
    public final int kind;
    public final CallbackTask step;

    public SelectorRunnable(ItemLoader.LoadTask task, int kind, CallbackTask step) {
        this.task = task;
        this.kind = kind;
        this.step = step;
    }

    @Override
    public final void run() {
        if (task.loadVersion == task.model.loadCounter) {
            step.execute(task.target);
        }
    }
}
