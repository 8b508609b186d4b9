/*
 * Runs on the main thread after the downloads are cleared. After a full clear it resets the
 * download list in place; otherwise it reloads the list in the background. Either way it then
 * toasts the freed size.
 */
package app.allapps.menu;

import android.text.format.Formatter;

import app.files.ToastUtils;
import app.files.ThreadUtils;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

/**
 * Refreshes the download list and reports the freed space.
 */
public final class ClearSpaceRunnable implements Runnable {

    public final AllAppsContainerView container;
    public final boolean fullReset;
    public final long freedBytes;

    public ClearSpaceRunnable(AllAppsContainerView container, boolean fullReset, long freedBytes) {
        this.container = container;
        this.fullReset = fullReset;
        this.freedBytes = freedBytes;
    }

    @Override
    public void run() {
        if (fullReset) {
            container.resetDownloadList();
        } else {
            ThreadUtils.runInBackground(new DownloadListLoader(container, false));
        }
        // freedBytes becomes a readable size string with units for the toast. A value of 0 is
        // still reported.
        String sizeStr = Formatter.formatFileSize(container.activity, freedBytes);
        ToastUtils.showToast(container.activity.getString(R.string.cleared_space_tip, sizeStr));
    }
}
