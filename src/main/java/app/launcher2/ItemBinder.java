package app.launcher2;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * For each item given (kind 0), dispatches a step of the load task that binds it on executor.
 */
public final class ItemBinder implements Consumer {
    public final ItemLoader.LoadTask task;
    public final int kind;
    public final Executor executor;

    public ItemBinder(ItemLoader.LoadTask task, int kind, Executor executor) {
        this.task = task;
        this.kind = kind;
        this.executor = executor;
    }

    @Override
    public final void accept(Object item) {
        ArrayList items = new ArrayList();
        items.add(item);
        task.dispatch(new BindItemsChunk(items, 0, 1), executor);
    }
}
