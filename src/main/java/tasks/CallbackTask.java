package tasks;

import app.launcher2.ItemSnapshot;

/**
 * A bind step run against one item target.
 */
public interface CallbackTask {
    void execute(ItemSnapshot.ItemUpdater updater);
}
