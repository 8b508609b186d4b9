/*
 * Confirm handler for the state -1 or 0 popup in DownloadListLoader: it deletes the download
 * through the container, starts it again with redownload using the same Download object, and then
 * shows a success toast.
 */
package app.allapps.menu;

import app.bookmark.data.Download;
import app.files.ToastUtils;
import app.popup.anim.ConfirmListener;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

public final class RedownloadConfirmListener implements ConfirmListener {

    public final Download task;
    public final AllAppsContainerView container;

    public RedownloadConfirmListener(AllAppsContainerView container, Download task) {
        this.container = container;
        this.task = task;
    }

    @Override
    public final void onConfirm() {
        AllAppsContainerView.deleteDownload(container, task, true);
        AllAppsContainerView.redownload(container, task);
        ToastUtils.showResourceToast(R.string.redownload_success);
    }
}
