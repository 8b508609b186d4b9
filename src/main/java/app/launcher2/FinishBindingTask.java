package app.launcher2;

import tasks.CallbackTask;

/**
 * The last bind step: every item is bound.
 */
public final class FinishBindingTask implements CallbackTask {
    public final int pageIndex;

    public FinishBindingTask(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        updater.finishBindingItems(pageIndex);
    }
}
