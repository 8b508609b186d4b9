/*
 * Shows one snackbar for the outcome of a page save, using strings from the owner's launcher.
 * Success shows save_success_tip. A failure with no File shows mht_save_later with fileName
 * formatted into it, and a failure with a File shows save_fail_tip.
 */
package app.history;

import app.activity.DownloadActivity;

import com.dahai.browser.R;

import java.io.File;

public final class SaveResultNotifier implements Runnable {
    public final FaviconTarget owner;
    public final boolean success;
    public final File file;
    public final String fileName;

    public SaveResultNotifier(FaviconTarget owner, boolean success, File file, String fileName) {
        this.owner = owner;
        this.success = success;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        FaviconTarget owner = this.owner;
        boolean success = this.success;
        File file = this.file;
        String fileName = this.fileName;

        if (success) {
            DownloadActivity.showSnackBar(owner.launcher.getString(R.string.save_success_tip));
        } else if (file == null) {
            DownloadActivity.showSnackBar(String.format(owner.launcher.getString(R.string.mht_save_later), fileName));
        } else {
            DownloadActivity.showSnackBar(owner.launcher.getString(R.string.save_fail_tip));
        }
    }
}
