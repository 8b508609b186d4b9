/*
 * Runs deferred backup work, and every kind takes the same path, since the switch has only a
 * default branch. It reads the popup from a BackupRestoreClickListener payload, names a zip file
 * after the current time, writes the backup into an "xhai" downloads folder and then shows a toast
 * saying whether it worked. On Android Q and later the file goes through
 * FileUtils.saveToDownloads; on older versions the zip is written straight to a file.
 */
package app.settings;

import android.os.Build;

import app.setting.popup.BackupRestoreClickListener;
import app.files.ToastUtils;
import app.files.DateFormats;
import app.files.FileUtils;
import app.launcher2.ErrorTask;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.dahai.browser.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Runs deferred work chosen by kind: it writes a backup zip with a BackupRestoreClickListener as
 * payload.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeferredTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                // The payload must be a BackupRestoreClickListener, or this cast throws
                // ClassCastException.
                SettingBottomPopup settingBottomPopup = ((BackupRestoreClickListener)this.payload).popup;
                boolean backedUp = true;

                // Gives fourteen digits at second precision, so two backups started in the same
                // second get the same file name.
                String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(DateFormats.systemZone));
                String fileName = "xhai" + timestamp;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils.getXhaiDownloadUri(Launcher.instance);
                    // A null result from saveToDownloads is the only failure this branch can
                    // detect.
                    if (FileUtils.saveToDownloads(Launcher.instance, fileName + ".zip", "application/zip", "xhai", new ErrorTask(9, settingBottomPopup)) == null) {
                        backedUp = false;
                    }
                } else {
                    String fromPath = FileUtils.getDownloadDir() + "xhai/";
                    // The folder must exist before FileOutputStream can create the zip inside it.
                    FileUtils.ensureDirectory(fromPath);
                    try {
                        // The stream is closed even when writeBackupZip throws, and an IOException
                        // from either step marks the backup as failed.
                        try (OutputStream zipStream = new FileOutputStream(fromPath + fileName + ".zip")) {
                            SettingBottomPopup.writeBackupZip(zipStream);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        backedUp = false;
                    }
                }

                ToastUtils.showThrottledResourceToast(backedUp ? R.string.backup_data_tip : R.string.backup_data_fail_tip);

                break;
        }

    }
}
