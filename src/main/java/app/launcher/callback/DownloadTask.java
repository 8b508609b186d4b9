/*
 * Starts a download in two steps through the same class. Mode 0 guesses a file name from the URL,
 * stores it in launcher.pendingFileName and posts a mode-1 copy to the UI thread. Any other mode
 * calls startDownload and, if showTip is set, schedules LauncherTask mode 5 half a second later.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.files.FileUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;

public final class DownloadTask implements Runnable {

    public final int mode;

    public final Launcher launcher;

    /**
     * 下载链接
     */
    public final String url;

    public final boolean showTip;

    /**
     * @param mode 0 - resolve the file name in the background, 1 - continue on the UI thread
     */
    public DownloadTask(Launcher launcher, String url, boolean showTip, int mode) {
        this.mode = mode;
        this.launcher = launcher;
        this.url = url;
        this.showTip = showTip;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    String fileName = FileUtils.guessFileName(url, null);
                    // An empty guess falls back to a timestamped name: when the clock reads 12345
                    // ms, the name is download_12345.apk.
                    launcher.pendingFileName = StringUtils.isEmpty(fileName) ? "download_" + System.currentTimeMillis() + ".apk" : fileName;
                    Launcher.instance.runOnUiThread(new DownloadTask(launcher, url, showTip, 1));
                } catch (Exception e) {
                    // On failure, the toast names the URL and the UI-thread step is never posted.
                    e.printStackTrace();
                    ToastUtils.showToast(launcher.getString(R.string.download_fail_tip, url));
                }
                return;
            }
            default: {
                launcher.startDownload(null, null, url);
                if (showTip) {
                    ThreadUtils.runOnMainThreadDelayed(new LauncherTask(launcher, 5), 500L);
                }
            }
        }
    }
}
