/*
 * A bind step that hands the updater one slice of a shared item list.
 */
package app.launcher2;

import java.util.ArrayList;

import tasks.CallbackTask;

/**
 * Binds count items of the list, from start on.
 */
public final class BindItemsChunk implements CallbackTask {
    public final ArrayList items;
    public final int start;
    public final int count;

    public BindItemsChunk(ArrayList items, int start, int count) {
        this.items = items;
        this.start = start;
        this.count = count;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        // The slice is copied into a new list rather than passed as a view; start + count past the
        // list's size throws.
        updater.bindItems(new ArrayList<>(items.subList(start, start + count)));
    }
}
