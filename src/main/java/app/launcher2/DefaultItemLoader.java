/*
 * An ItemLoader whose binding work is always scheduled on the shared model executor from
 * AppExecutors.
 */
package app.launcher2;

public final class DefaultItemLoader extends ItemLoader {
    public DefaultItemLoader(com.android.launcher3.l0_2 ctx, ItemSnapshot model, DataStore store, ItemSnapshot.ItemUpdater[] targets) {
        super(ctx, model, store, targets, utils.AppExecutors.modelExecutor);
    }
}
