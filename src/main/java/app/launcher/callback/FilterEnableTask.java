/*
 * Background job started by ConfirmTimerCanceller: kind 0 switches ad filtering on, and any other
 * kind posts MaintenanceTask(6) to the main thread.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;

import app.files.ThreadUtils;
import app.adblock.AdBlockManager;
import app.adblock.AdFilterPrefs;
import app.adblock.FilterUpdater;
import app.launcher2.MaintenanceTask;

public final class FilterEnableTask implements Runnable {

    /** 任务类型：0=开启广告过滤 其他=维护任务 */
    public final int kind;

    public FilterEnableTask(final int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final AdBlockManager adBlockManager = AdBlockManager.getInstance(Launcher.instance);
                final FilterUpdater filterUpdater = adBlockManager.filterUpdater;
                // The preference write and the in-memory flag change together under the
                // FilterUpdater's lock, so code that also locks on it sees both or neither.
                // getPrefs() runs first so AdFilterPrefs.prefs is read only after it.
                synchronized (filterUpdater) {
                    AdFilterPrefs.getPrefs();
                    AdFilterPrefs.prefs.edit().putBoolean("filter_enabled", true).apply();
                    filterUpdater.enabled = Boolean.TRUE;
                }
                // A follow-up job for the manager is queued only after the lock is released.
                ThreadUtils.runInBackground(new androidx.appcompat.widget.r0_2(14, adBlockManager));
                return;
            }
            default: {
                final MaintenanceTask maintenanceTask = new MaintenanceTask(6);
                ThreadUtils.runOnMainThread(maintenanceTask);
                return;
            }
        }
    }
}
