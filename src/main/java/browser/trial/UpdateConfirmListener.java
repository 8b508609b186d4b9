/*
 * Handles the confirm action of an update prompt by choosing where the new package comes from. The
 * choice is saved under upgrade_from_market. When the store is chosen, the app's market page opens
 * if some activity can handle it. Otherwise, or if that attempt fails, there are three outcomes. A
 * package already at the expected download path is queued again as a download. A URL that is not
 * on the download host opens in the launcher. Any other URL is saved through the launcher's
 * permission check.
 */
package browser.trial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioGroup;

import androidx.activity.n_2;

import app.activity.DownloadActivity;
import app.bookmark.data.Download;
import app.files.FileUtils;

import app.text.StringFormatter;

import app.popup.anim.ConfirmListener;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.launcher3.settings.SettingsActivity;
import com.alvaza.browser.live2d.ReloadTask;
import com.dahai.browser.R;

public final class UpdateConfirmListener
        implements ConfirmListener {

    public final RadioGroup radioGroup;
    public final Context context;
    public final String appName;
    public final int versionCode;
    public final String downloadUrl;
    public final String extra;

    public void onConfirm() {
        // A null radio group counts as the store choice, so a prompt shown without the choice
        // buttons always tries the store first.
        boolean isGoogleStore = radioGroup == null || radioGroup.getCheckedRadioButtonId() == R.id.rb_clear_cache_only;
        LauncherFlags.getPrefs().edit().putBoolean("upgrade_from_market", isGoogleStore).apply();
        if (isGoogleStore) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                    this.context.startActivity(intent);
                    // The method returns only after the store activity starts. If nothing resolves
                    // the market URI or an exception is thrown, control falls through to the
                    // direct-download path below.
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        // The file name comes from filling fileNameFormat with the prefix, the app name and the
        // version code. That name is then appended to the external download directory to form the
        // full path.
        String name = n_2.v(UserStatus.fileNameFormat, "acmeBrowser_", this.appName, this.versionCode);
        String path = FileUtils.getExternalDownloadDir() + name;
        if (StringFormatter.fileExists(path)) {
            Download downloadEntity = Download.create(name, path, this.downloadUrl, name, this.extra);
            // The existing file is wrapped in a Download entry with state set to 1 and handed to
            // AllAppsContainerView, instead of being fetched again.
            downloadEntity.state = 1;
            AllAppsContainerView.startDownload(downloadEntity);
            return;
        }
        // For a URL off the download host, the settings screen is closed first so that the
        // launcher is showing when it opens the link.
        if (!this.downloadUrl.contains(UserStatus.downloadHost)) {
            SettingsActivity.finishInstance();
            Launcher.instance.openUrl(this.downloadUrl);
            return;
        }
        Launcher.instance.checkPermissionAndSaveFile(new ReloadTask(name, path, this.downloadUrl, this.extra));
    }

    public UpdateConfirmListener(RadioGroup radioGroup, DownloadActivity activity, String appName, int versionCode, String downloadUrl, String extra) {
        this.radioGroup = radioGroup;
        this.context = activity;
        this.appName = appName;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.extra = extra;
    }
}
