/*
 * Builds the upgrade popup on the launcher's current screen and shows it, with "later" and "now"
 * buttons. The radio group of sources and the update details go to UpdateConfirmListener, which
 * the confirm button calls.
 */
package update;

import android.widget.RadioGroup;

import androidx.activity.n_2;

import browser.trial.UpdateConfirmListener;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

/**
 * Shows the upgrade prompt for a newer build: upgrade from the app market or download the
 * installer, preselected as the user chose last time.
 */
public final class ScriptUpdateTask implements Runnable {
    public final int latestBuild;
    public final String title;
    public final String packageUrl;
    public final String sourceUrl;

    public ScriptUpdateTask(int latestBuild, String title, String packageUrl, String sourceUrl) {
        this.latestBuild = latestBuild;
        this.title = title;
        this.packageUrl = packageUrl;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void run() {
        // Launcher.instance is read once into a local so the check and every later use refer to
        // the same screen.
        Launcher launcher = Launcher.instance;
        // Without a live main screen nothing is shown.
        if (launcher == null || launcher.isFinishing()) {
            return;
        }
        ConfirmPopupView popup = new ConfirmPopupView(launcher, R.layout.popup_upgrade);
        // n_2.v puts the build title into the "{}" of upgrade_title; if that string has no "{}",
        // the title is left out.
        popup.setTitleContent(n_2.v(launcher.getString(R.string.upgrade_title), title), null, null);
        RadioGroup source = popup.findViewById(R.id.rg_upgrade_source);
        // An unset preference counts as true, so a first prompt preselects rb_clear_cache_only;
        // only a stored false selects rb_download_package.
        source.check(LauncherFlags.getPrefs().getBoolean("upgrade_from_market", true) ? R.id.rb_clear_cache_only : R.id.rb_download_package);
        popup.cancelText = launcher.getString(R.string.upgrade_later);
        popup.confirmText = launcher.getString(R.string.upgrade_now);
        popup.confirmListener = new UpdateConfirmListener(source, launcher, title, latestBuild, packageUrl, sourceUrl);
        popup.show();
    }
}
