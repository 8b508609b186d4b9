package app.launcher2;

import java.util.concurrent.Executor;

import tasks.CallbackTask;

/**
 * Runs once the current page's items are bound; the rest follow on executor.
 */
public final class PageBoundTask implements CallbackTask {
    public final boolean hasPage;
    public final Executor executor;

    public PageBoundTask(boolean hasPage, Executor executor) {
        this.hasPage = hasPage;
        this.executor = executor;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        updater.onFirstPageBound(hasPage);
    }
}
