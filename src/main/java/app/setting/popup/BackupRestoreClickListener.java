/*
 * Handles the backup and restore buttons of the settings popup. Every click first rebuilds two
 * 17-entry path tables on SettingBottomPopup, one under the app's data directory and one under the
 * download folder, each joining a base directory with the matching backupEntryNames entry. The
 * clicked button's id then picks the flow: a permission-checked backup save, or a system picker
 * for restoring from a folder or a zip file, whose result returns to the launcher under the
 * request code passed here.
 */
package app.setting.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.files.FileUtils;

import app.text.StringFormatter;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.dahai.browser.R;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class BackupRestoreClickListener implements View.OnClickListener {
        public final SettingBottomPopup popup;

        public BackupRestoreClickListener(SettingBottomPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            ExecutorService executor = FileUtils.executor;
            // The parent of the cache directory is the app's own data directory; mkdir creates
            // only that last level if it is missing.
            File appDataDir = Launcher.instance.getCacheDir().getParentFile().getAbsoluteFile();
            if (!appDataDir.exists()) {
                appDataDir.mkdir();
            }

            String url = appDataDir.getAbsolutePath();
            // Adds a trailing slash so that names append as children: "/data/x" becomes
            // "/data/x/", and an entry "a" then gives "/data/x/a".
            if (!url.endsWith("/")) {
                url = StringFormatter.concat(url, "/");
            }

            SettingBottomPopup.backupSourcePaths = new String[17];

            int i;
            // backupEntryNames must hold at least 17 entries, or this loop throws.
            for (i = 0; i < 17; ++i) {
                SettingBottomPopup.backupSourcePaths[i] = StringFormatter.newBuilder(url).append(SettingBottomPopup.backupEntryNames[i]).toString();
            }

            url = FileUtils.getDownloadDir() + "xhai/";
            SettingBottomPopup.unusedPaths = new String[17];

            for (i = 0; i < 17; ++i) {
                SettingBottomPopup.unusedPaths[i] = StringFormatter.newBuilder(url).append(SettingBottomPopup.backupEntryNames[i]).toString();
            }

            // Each button starts its own flow; other view ids do nothing
            // beyond rebuilding the path tables.
            switch (v.getId()) {
                case R.id.backup_data_btn:
                    Launcher.instance.checkPermissionAndSaveFile(new androidx.activity.g_2(29, this));
                    break;
                case R.id.recover_from_folder_btn:
                    Uri uri = FileUtils.getXhaiDownloadUri(Launcher.instance);
                    // Both restore pickers open at the same starting location taken from
                    // FileUtils.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                    Launcher.instance.startActivityForResult(intent, 10010);
                    break;
                case R.id.recover_from_zip_btn:
                    uri = FileUtils.getXhaiDownloadUri(Launcher.instance);
                    intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/zip");
                    intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                    Launcher.instance.startActivityForResult(intent, 10011);
            }

        }
    }
