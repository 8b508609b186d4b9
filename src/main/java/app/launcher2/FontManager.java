package app.launcher2;

import java.util.concurrent.Executor;

import tasks.CallbackTask;
import utils.DeferredExecutor;

/**
 * Hands the executor that holds the other pages' bind steps to the target, which runs it once
 * the current page has drawn.
 */
public final class FontManager implements CallbackTask {
    public final int pageIndex;
    public final Executor executor;

    public FontManager(int pageIndex, Executor executor) {
        this.pageIndex = pageIndex;
        this.executor = executor;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        updater.executeOnNextDraw(pageIndex, (DeferredExecutor) executor);
    }
}
