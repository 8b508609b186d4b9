/*
 * Cancel-button handler for the popup that DownloadListLoader shows for a row in state -1 or 0,
 * where the cancel button is labelled delete: it deletes the stored download through the
 * container, then shows a success toast.
 */
package app.allapps.menu;

import app.bookmark.data.Download;
import app.files.ToastUtils;
import app.popup.anim.CancelListener;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

public final class DeleteCancelListener implements CancelListener {

    public final Download task;
    public final AllAppsContainerView container;

    public DeleteCancelListener(AllAppsContainerView container, Download task) {
        this.container = container;
        this.task = task;
    }

    @Override
    public final void onCancel() {
        AllAppsContainerView.deleteDownload(container, task, true);
        ToastUtils.showResourceToast(R.string.delete_success);
    }
}
