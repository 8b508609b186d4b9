/*
 * Binds the launcher's workspace items and widgets to each registered updater in two phases.
 * loadItems first copies the model's item lists, page ids and extra items under the model's lock
 * and bumps the model's load counter. It then splits those copies, for every target, into the
 * target's current page and the rest. Current-page work is dispatched on the loader's executor,
 * and remaining-page work goes to a DeferredExecutor when a current page exists. LoadTask wraps
 * each callback and carries the target, model, load version and page-id copy.
 */
package app.launcher2;

import com.android.launcher3.InvariantDeviceProfile;
import tasks.CallbackTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;

import iteminfo.IconPackConfig;
import utils.DeferredExecutor;
import utils.IntArray;
import utils.TaskExecutor;

public abstract class ItemLoader {

    public final com.android.launcher3.l0_2 launcher; public final ItemSnapshot.ItemUpdater[] targets;
    public final ItemSnapshot model; public final DataStore dataStore; public final TaskExecutor executor; public int loadVersion;

    public ItemLoader(com.android.launcher3.l0_2 launcher, ItemSnapshot model, DataStore dataStore,
                      ItemSnapshot.ItemUpdater[] targets, TaskExecutor executor) {
        this.executor = executor;
        this.launcher = launcher;
        this.model = model;
        this.dataStore = dataStore;
        this.targets = targets;
    }

    public final void loadItems() {
        ArrayList modelItems = new ArrayList<>(); ArrayList sourceItems = new ArrayList<>();
        IntArray snapshot = new IntArray();
        ArrayList pinItems = new ArrayList<>();

        // Everything read from the model is copied inside this lock, so the per-target loops below
        // work on a consistent snapshot while the model may change on other threads.
        synchronized (model) {
            modelItems.addAll(model.workspaceItems);
            sourceItems.addAll(model.widgetItems);
            IntArray current = model.getPageIds();
            int size = current.size;
            snapshot.ensureCapacity(size);
            // Appends the current page ids to the empty copy. Capacity is reserved first, then the
            // raw values are copied at the copy's size (0), and the size is advanced by hand.
            System.arraycopy(current.values, 0, snapshot.values, snapshot.size, size);
            snapshot.size += size;
            model.extraItems.forEach(new ScriptUpdateTask(0, pinItems));
            // Each load increments the model's shared counter, and the new value tags every
            // LoadTask created by this load.
            loadVersion = ++model.loadCounter;
        }

        // Separate the items that are on the current screen, and all the other remaining items
        for (ItemSnapshot.ItemUpdater target : targets) {

            LoadTask task = new LoadTask(
                    target,
                    executor,
                    launcher,
                    model,
                    loadVersion,
                    modelItems,
                    sourceItems,
                    pinItems,
                    snapshot
            );
            int screenId = target.getCurrentPage();
            // The page index is the updater's current page only if it lies inside the page-id
            // copy. For example, with 3 pages a current page of 5 yields -1, so no first page is
            // bound separately. A negative current page also leaves hasPage false.
            int pageIndex = screenId >= snapshot.size ? -1 : screenId;
            boolean hasPage = pageIndex >= 0;
            // The item lists are split by the page id at this index, and -1 is used when there is
            // no page.
            int storeIndex = hasPage ? snapshot.get(pageIndex) : -1;

            ArrayList primaryModels = new ArrayList<>(); ArrayList secondaryModels = new ArrayList<>();
            ArrayList<IconPackConfig> primarySources = new ArrayList<>(); ArrayList<IconPackConfig> secondarySources = new ArrayList<>();
            // Both item lists are split by the chosen page id into first-page and remaining
            // collections.
            GroupStateStore.split(storeIndex, modelItems, primaryModels, secondaryModels);
            GroupStateStore.split(storeIndex, sourceItems, primarySources, secondarySources);

            InvariantDeviceProfile profile = launcher.f;
            // Both item groups are ordered with the same comparator, built from the device
            // profile's a and b values.
            Collections.sort(primaryModels, new PmxDirFilter(profile.a * profile.b, profile.b));
            Collections.sort(secondaryModels, new PmxDirFilter(profile.a * profile.b, profile.b));

            // Bind first page
            Executor loadExecutor = executor;
            task.dispatch(new BindStartCallback(0), loadExecutor);

            task.dispatch(new app.launcher.LauncherDispatcher(2, task), loadExecutor);
            int entryCount = primaryModels.size();
            // Items are bound in chunks of six. With 14 items the chunks start at 0, 6 and 12,
            // with sizes 6, 6 and 2.
            for (int i = 0; i < entryCount; i += 6) {
                int endIndex = i + 6;
                int chunk = Math.min(endIndex, entryCount) - i;
                task.dispatch(new BindItemsChunk(primaryModels, i, chunk), loadExecutor);
            }
            int addCount = primarySources.size();
            for (int j = 0; j < addCount; j++) {
                IconPackConfig addItem = primarySources.get(j);
                task.dispatch(new ActivityHolder(0, addItem), loadExecutor);
            }
            // Extra items gathered from the model are bound together with the first page on the
            // load executor.
            pinItems.forEach(new ItemBinder(task, 0, loadExecutor));

            Executor secondaryExecutor;
            // With a current page, remaining-page callbacks are queued on a separate
            // DeferredExecutor instead of the load executor. Without one, everything runs on the
            // load executor in dispatch order.
            if(hasPage){
                secondaryExecutor = new DeferredExecutor();
            }else{
                secondaryExecutor = loadExecutor;
            }

            // Bind the remaining pages
            task.dispatch(new PageBoundTask(hasPage, secondaryExecutor), loadExecutor);
            int totalSecondary = secondaryModels.size();
            int startIndex = 0;
            while (startIndex < totalSecondary) {
                int endIndex = startIndex + 6;
                // This uses the same six-item chunking as the first page, written as a while loop
                // in which the last chunk takes whatever remains; 8 items give chunks of 6 and 2.
                int chunk = endIndex <= totalSecondary ? 6 : totalSecondary - startIndex;
                task.dispatch(new BindItemsChunk(secondaryModels, startIndex, chunk), secondaryExecutor);
                startIndex = endIndex;
            }
            int remainingAdds = secondarySources.size();
            for (int k = 0; k < remainingAdds; k++) {
                IconPackConfig remaining = secondarySources.get(k);
                task.dispatch(new ActivityHolder(0, remaining), secondaryExecutor);
            }
            // The finishing callback gets the page index (-1 when there is no page) and goes to
            // the same executor as the remaining pages, so it is queued after them.
            task.dispatch(new FinishBindingTask(pageIndex), secondaryExecutor);
            if(hasPage){
                // Only when a DeferredExecutor was created is it passed, with the page index, to a
                // callback dispatched on the load executor after the first-page work.
                task.dispatch(new FontManager(pageIndex, secondaryExecutor), loadExecutor);
            }
        }
    }

    /**
     * Holds the per-target context for one load. Of its constructor arguments, only the target,
     * the model, the load version and the page-id copy are stored.
     */
    public static final class LoadTask {

        public final ItemSnapshot.ItemUpdater target;
        public final ItemSnapshot model;
        public final IntArray items;
        public final int loadVersion;
        public LoadTask(
                ItemSnapshot.ItemUpdater target,
                TaskExecutor executor,
                com.android.launcher3.l0_2 launcher,
                ItemSnapshot model,
                int loadVersion,
                ArrayList items,
                ArrayList sources,
                ArrayList predicate1,
                IntArray predicate2) {
            this.target = target;
            this.model = model;
            this.loadVersion = loadVersion;
            this.items = predicate2;
        }

        /**
         * Every callback is wrapped in a runners.SelectorRunnable with this task and selector 5
         * before being handed to the given executor, which then decides when and on which thread
         * it runs.
         */
        public final void dispatch(CallbackTask clickHandler, Executor executor) {
            executor.execute(new runners.SelectorRunnable(this, 5, clickHandler));
        }
    }
}
