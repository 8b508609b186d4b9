/*
 * Performs one of several UI and state refreshes on run(), picked by kind. These are reloading the
 * ad-filter list, probing network reachability, updating the running-download badge, updating the
 * blocked-content count, refreshing the launcher layout, or notifying a settings adapter. Several
 * cases read static views and adapters that may be null and check them before use.
 */
package app.launcher2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alvaza.browser.adblock.blocking.BlockingInfoAttachPopupView;
import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;
import com.dahai.browser.R;

import app.activity.DownloadActivity;
import app.adblock.FilterUpdater;
import app.files.NetworkUtils;
import app.files.ThreadUtils;
import app.history.BrowserView;
import icons.DelayedAction;
import app.adblock.listeners.FilterAdapter;
import app.constants.ConstantHolder;

import java.util.ArrayList;

public final class MaintenanceTask implements Runnable {
    public final int kind;
    public MaintenanceTask(int kind) {
        this.kind = kind;
    }
    public void run() {
        switch (kind) {
            case 2:
                FilterAdapter filterAdapter = ADFilterSettingsActivity.filterAdapter;
                // The screen may have been destroyed, clearing the adapter, since this was posted.
                if (filterAdapter == null) break;
                // The filters are copied out of the updater's map before the adapter's list is
                // cleared and refilled, so its contents are replaced in one pass.
                ArrayList filters = new ArrayList(FilterUpdater.filterMap.values());
                filterAdapter.filters.clear();
                filterAdapter.filters.addAll(filters);
                filterAdapter.notifyDataSetChanged();
                ADFilterSettingsActivity.filterAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Stores the reachability of a fixed external address in a static flag; the check
                // is a network request made on whatever thread runs this task.
                NetworkUtils.isGlobalNetwork = NetworkUtils.isUrlReachable("https://www.google.com");
                break;
            case 4:
                ConstantHolder<Launcher> holder = Launcher.instanceHolder;
                int runningCount = DownloadActivity.getRunningDownloadCount();
                // While downloads run, the blocked-count text is hidden so the download badge can
                // take its place, showing the running count, for example 3.
                if (runningCount > 0) {
                    if (Launcher.countText != null) {
                        Launcher.countText.setVisibility(View.GONE);
                    }
                    if (Launcher.downloadCount != null) {
                        Launcher.downloadCount.setText(String.valueOf(runningCount));
                        Launcher.downloadCount.setVisibility(View.VISIBLE);
                        // If the pulse animation fails to load or start, the error is printed and
                        // the badge stays visible without animation.
                        try {
                            Animation animation = AnimationUtils.loadAnimation(Launcher.instance, R.anim.download_pulse);
                            Launcher.downloadCount.startAnimation(animation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Schedules DelayedAction(4) on the main thread ten seconds later, but
                        // only while the badge view exists.
                        ThreadUtils.runOnMainThreadDelayed(new DelayedAction(4), 10000L);
                    }
                } else {
                    // With no running downloads, the badge is cleared and hidden. The current
                    // tab's URL, or an empty string when there is no tab, is then passed to
                    // onUrlUpdated.
                    if (Launcher.downloadCount != null) {
                        Launcher.downloadCount.clearAnimation();
                        Launcher.downloadCount.setVisibility(View.GONE);
                    }
                    String activeUrl = Launcher.getCurrentTab() != null ? Launcher.getCurrentTab().getUrl() : "";
                    Launcher.onUrlUpdated(activeUrl);
                }
                break;
            case 5:
                BrowserView tab = Launcher.getCurrentTab();
                // The blocked-count text is shown only when a tab exists and reports blocked
                // items.
                boolean hasBlockingInfo = tab != null && tab.hasBlockedItems();
                Launcher.countText.setVisibility(hasBlockingInfo ? View.VISIBLE : View.GONE);
                if (tab != null) {
                    // The count text is set whenever a tab exists, even when the text was just
                    // hidden.
                    int blockingCount = tab.getBlockingInfo().blockCount;
                    Launcher.countText.setText(String.valueOf(blockingCount));
                }
                BlockingInfoAttachPopupView popup = Launcher.instance.blockingPopup;
                // An open blocking popup is refreshed as well; null means no popup is shown.
                if (popup != null) {
                    popup.refreshInfo();
                }
                break;
            case 6:
                Launcher.refreshLayout();
                break;
            default:
                if (SelladorSettingsActivity.adapter != null)
                    SelladorSettingsActivity.adapter.notifyDataSetChanged();
                break;
        }
    }
}
