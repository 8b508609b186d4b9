/*
 * Runs one model-update step and sends its results to every registered callback. run() checks
 * under the model lock that loading has finished and no loader task is active. If so, it hands the
 * launcher, snapshot and app list to the subclass's onExecute. Subclasses call the helpers here,
 * which wrap results in callback tasks and post them through dispatch(). The fields must be set
 * before run() is called.
 */
package app.launcher2;

import com.android.launcher3.LauncherModelBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import iteminfo.AppInfo;
import app.content.ContentItem;
import u1.PermissionDenyListener;

public abstract class AbstractBindTask implements Runnable {
    public LauncherModelBridge model;
    public com.android.launcher3.LauncherAppState launcher;
    public ItemSnapshot dataSource;
    public AllAppsList state;
    public Executor executor;

    /**
     * The dirty flag is read and cleared before the copy is made, so a second call with no change
     * in between posts nothing. When the flag was set, a copy of the data and the current flags
     * value are bound together.
     */
    public final void dispatchUpdate() {
        AllAppsList state = this.state;
        boolean dirty = state.dirty;
        state.dirty = false;
        if (!dirty) return;

        AppInfo[] items = state.copyData();
        int count = this.state.flags;
        dispatch(new ArrayBinder(items, count));
    }

    public final void queueShortcuts(ItemSnapshot model) {
        com.android.launcher3.LauncherAppState launcher = this.launcher;
        ArrayList<ContentItem> shortcuts = model.widgetManager.getWidgetList(launcher.context);
        dispatch(new PermissionDenyListener(2, shortcuts));
    }

    /**
     * Items that pass FilterPredicate(0) are posted as one batch with code 3, and nothing is
     * posted when none pass. Each item's int from ItemRankFunction is then taken once, with
     * repeats dropped, and looked up in dataSource.itemsById. Matches that pass FilterPredicate(1)
     * go to ScriptUpdateTask.
     */
    public final void filterAndPost(ArrayList items) {
        List filtered = (List) items.stream()
                .filter(new FilterPredicate(0))
                .collect(Collectors.toList());

        if (!filtered.isEmpty()) {
            dispatch(new PermissionDenyListener(3, filtered));
        }

        items.stream()
                .mapToInt(new ItemRankFunction())
                .distinct()
                .mapToObj(dataSource.itemsById::get)
                .filter(new FilterPredicate(1))
                .forEach(new ScriptUpdateTask(1, this));
    }

    public final void bindItem(o2.ItemInfoMatcher model) {
        LauncherModelBridge queue = this.model;
        ModelWriter task = new ModelWriter(
                queue.app.context,
                queue,
                queue.dataModel,
                false,
                false
        );
        // The rows are deleted from the database first, and only then are the callbacks told with
        // code 2.
        task.deleteItemsFromDatabase(model);
        dispatch(new k0.ContextHolder(2, model));
    }

    /**
     * Each callback gets its own TaskRunnable on the executor, and nothing runs when there are no
     * callbacks.
     */
    public final void dispatch(LauncherModelBridge.CallbackTask updaterRunnable) {
        for (ItemSnapshot.ItemUpdater updater : model.getCallbacks()) {
            executor.execute(new com.android.launcher3.TaskRunnable(updaterRunnable, 2, updater));
        }
    }

    @Override
    public final void run() {
        LauncherModelBridge queue = model;
        boolean permit = true;
        synchronized (queue.lock) {
            // The step is skipped while the model is unloaded or a loader task still exists, so
            // onExecute never works on partly loaded data.
            if (!queue.modelLoaded || queue.loaderTask != null) {
                permit = false;
            }
        }
        if (permit) {
            onExecute(launcher, dataSource, state);
        }
    }

    public abstract void onExecute(com.android.launcher3.LauncherAppState launcher, ItemSnapshot model, AllAppsList state);
}
