package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.activity.k_2;

import app.activity.DownloadActivity;
import app.files.ThreadUtils;
import app.launcher2.DataStore;
import app.launcher2.DefaultItemLoader;
import app.launcher2.ItemSnapshot;
import com.alvaza.browser.launcher3.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The model of the home screen's items (dataModel, kept in dataStore), bound to the desktop by
 * loadItems, and of the installed apps: loadApps() reads the launcher activities of the installed
 * packages (run on util.TaskExecutors.WORKER by r0_2 case 5) and hands the list to the callbacks.
 */
public class LauncherModelBridge {

    /**
     * Told on the main thread each time the apps were loaded.
     */
    public interface Callbacks {
        void bindApps(List<ResolveInfo> apps);
    }

    public final Context context;
    // Guards modelLoaded, loaderTask and apps
    public final Object lock = new Object();
    public boolean modelLoaded;
    // The thread of the load under way, null when none runs
    public Thread loaderTask;
    public final ArrayList<ResolveInfo> apps = new ArrayList<>();
    public final ArrayList<Callbacks> callbacks = new ArrayList<>();
    // The home screen's items; readers and writers lock on it
    public final ItemSnapshot dataModel = new ItemSnapshot();
    public DataStore dataStore;
    // The views the items are bound to
    public ItemSnapshot.ItemUpdater[] updaters = new ItemSnapshot.ItemUpdater[0];

    public LauncherModelBridge(Context context) {
        this.context = context;
    }

    /**
     * Reads the stored items into the model (the first time) and binds them to the updaters, on
     * the main thread, the current page first.
     */
    public void loadItems(ItemSnapshot.ItemUpdater... targets) {
        updaters = targets;
        synchronized (dataModel) {
            if (dataStore == null) {
                dataStore = new DataStore(DownloadActivity.getSharedPreferences(), Launcher.KEY_HOME_SHORTCUTS);
                dataStore.load(dataModel);
            }
        }
        new DefaultItemLoader(l0_2.b(context), dataModel, dataStore, targets).loadItems();
    }

    /**
     * Stores the model after a change and has each updater bind it again.
     */
    public void commit() {
        synchronized (dataModel) {
            dataStore.save(dataModel);
        }
        for (ItemSnapshot.ItemUpdater updater : updaters) {
            ThreadUtils.runOnMainThread(new k_2(5, updater));
        }
    }

    public List<Callbacks> getCallbacks() {
        synchronized (lock) {
            return new ArrayList<>(callbacks);
        }
    }

    /**
     * Loads the apps that show in a launcher (MAIN / LAUNCHER activities), sorted by label, and
     * posts the new list to each callback. Blocks while it reads the package manager, so it runs
     * on the worker thread.
     */
    public void loadApps() {
        synchronized (lock) {
            loaderTask = Thread.currentThread();
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> found = new ArrayList<>(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        Collections.sort(found, new ResolveInfo.DisplayNameComparator(pm));
        synchronized (lock) {
            apps.clear();
            apps.addAll(found);
            modelLoaded = true;
            loaderTask = null;
        }
        List<ResolveInfo> loaded = Collections.unmodifiableList(found);
        for (Callbacks callback : getCallbacks()) {
            ThreadUtils.runOnMainThread(() -> callback.bindApps(loaded));
        }
    }
}
