package app.launcher2;

import com.alvaza.browser.mmd.MmdModelLoader;
import com.alvaza.browser.sniff.SniffMultiSelectPopup;

import app.activity.DownloadActivity;
import app.files.PermissionRejection;
import app.popup.anim.CancelListener;
import iteminfo.IconPackConfig;
import tasks.CallbackTask;

/**
 * Holds the activity that an MMD loader reports to; mmd.ActivityRunnable casts it back. As a bind
 * step of ItemLoader (kind 0) it binds the app widget it holds. Kind 4 is the storage tip's deny
 * button of a DownloadActivity, and the sniff popup keeps one holding the Launcher as its resolver (kind 2).
 */
public final class ActivityHolder implements MmdModelLoader.ReadyListener, CallbackTask, CancelListener,
        SniffMultiSelectPopup.ResourceResolver {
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

    // Drops the waiting work and starts the rejection cooldown, as the tip's deny does in
    // BaseActivity.
    @Override
    public final void onCancel() {
        ((DownloadActivity) activity).pendingStorageRunnable = null;
        PermissionRejection.recordRejection();
    }
}
