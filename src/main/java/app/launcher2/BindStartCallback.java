package app.launcher2;

import tasks.CallbackTask;

/**
 * A bind step chosen by kind; kind 0 tells the target that binding starts.
 */
public final class BindStartCallback implements CallbackTask {
    public final int kind;

    public BindStartCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        updater.startBinding();
    }
}
