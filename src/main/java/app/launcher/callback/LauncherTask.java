package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.files.ToastUtils;

/**
 * Launcher steps posted to the UI thread; mode 5 tells that a typed installer link is downloaded,
 * not opened (DownloadTask, 500 ms after the download dialog).
 */
public final class LauncherTask implements Runnable {
    public final int mode;
    public final Launcher launcher;

    public LauncherTask(Launcher launcher, int mode) {
        this.mode = mode;
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        if (mode == 5) {
            ToastUtils.showToast(launcher.getString(R.string.apk_download_tip));
        }
    }
}
