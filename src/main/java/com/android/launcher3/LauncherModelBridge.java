package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.files.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The model of the installed apps: loadApps() reads the launcher activities of the installed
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

    public LauncherModelBridge(Context context) {
        this.context = context;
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
