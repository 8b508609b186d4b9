package app.launcher2;

import com.alvaza.browser.mmd.MmdModelLoader;

import iteminfo.IconPackConfig;
import tasks.CallbackTask;

/**
 * Holds the activity that an MMD loader reports to; mmd.ActivityRunnable casts it back. As a bind
 * step of ItemLoader (kind 0) it binds the app widget it holds.
 */
public final class ActivityHolder implements MmdModelLoader.ReadyListener, CallbackTask {
    public final int kind;
    public final Object activity;

    public ActivityHolder(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void execute(ItemSnapshot.ItemUpdater updater) {
        updater.bindWidget((IconPackConfig) activity);
    }
}
