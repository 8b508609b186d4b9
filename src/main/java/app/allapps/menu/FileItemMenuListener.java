/*
 * Acts on the popup entry chosen for one download, dispatching on the entry's string resource id.
 * Some entries act at once: copying the URL, file name or path, opening the source page or the
 * file, or redownloading. Delete and file path show a confirm popup whose two buttons lead to
 * different actions. Pinning saves the task, then reloads the download list in the background. The
 * container supplies the activity, the popup to dismiss, and the static helpers that delete, open
 * and redownload.
 */
package app.allapps.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.bookmark.data.Download;
import app.files.ToastUtils;
import app.files.FileUtils;
import app.files.NetworkUtils;
import app.files.ThreadUtils;
import app.popup.PopupInfo;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;
import app.popup.anim.SelectListener;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

/**
 * Explicit listener for file item popup menu.
 */
public final class FileItemMenuListener implements SelectListener {

    public final AllAppsContainerView container;
    public final Download task;
    /**
     * The download's own URL, which copy_dl_url_tip copies.
     */
    public final String downloadUrl;
    /**
     * The page the download came from. It is resolved with no base URL before it is opened.
     */
    public final String sourceUrl;

    public FileItemMenuListener(AllAppsContainerView container, Download task,
                                String downloadUrl, String sourceUrl) {
        this.container = container;
        this.task = task;
        this.downloadUrl = downloadUrl;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void onSelect(int position, int stringResId) {
        if (stringResId == R.string.copy_dl_url_tip) {
            ToastUtils.copyToClipboard(downloadUrl);
        } else if (stringResId == R.string.open_dl_src_url_tip) {
            Launcher.instance.openUrl(NetworkUtils.resolveUrl(null, sourceUrl));
        } else if (stringResId == R.string.open_folder_tip) {
            try {
                // Opens the system document picker for any MIME type, starting in the downloads
                // provider's tree. setFlags replaces any flags already set with NEW_TASK alone.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri downloadFolderUri = DocumentsContract.buildTreeDocumentUri
                        ("com.android.providers.downloads.documents", "downloads");
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, downloadFolderUri);
                container.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Used when no activity can handle the picker intent.
                FileUtils.openDownloadsFolder(container.activity);
            }
        } else if (stringResId == R.string.share_file_tip) {
            // Only state 1 may be shared. Every other state shows the not-complete warning
            // instead.
            if (task.state != 1) {
                ToastUtils.showWarningToast(container.activity.getString(R.string.download_not_complete_open_tip));
            } else {
                FileUtils.shareFile(container.activity, task.filePath, task.fileName);
            }
        } else if (stringResId == R.string.delete) {
            // Both buttons delete the entry. Confirm also deletes the file (true), cancel keeps it
            // (false), and both show the same success toast.
            Context context = Launcher.instance;
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.isTouchThrough = true;
            popupInfo.hasShadowBg = false;
            String title = context.getString(R.string.delete);
            String message = Launcher.instance.getString(R.string.confirm_delete, task.fileName);
            // The labels tell the user which button keeps the file, because cancel deletes the
            // entry as well.
            String cancelButton = Launcher.instance.getString(R.string.delete_not_del_file);
            String confirmButton = Launcher.instance.getString(R.string.delete_del_file);
            ConfirmListener listener = new ConfirmListener() {
                @Override
                public void onConfirm() {
                    AllAppsContainerView.deleteDownload(container, task, true);
                    ToastUtils.showToast(Launcher.instance.getString(R.string.delete_success));
                }
            };
            CancelListener listener2 = new CancelListener() {
                @Override
                public void onCancel() {
                    AllAppsContainerView.deleteDownload(container, task, false);
                    ToastUtils.showToast(Launcher.instance.getString(R.string.delete_success));
                }
            };
            ConfirmPopupView confirmPopupView = new ConfirmPopupView(context, 0);
            confirmPopupView.setTitleContent(title, message, null);
            confirmPopupView.cancelText = cancelButton;
            confirmPopupView.confirmText = confirmButton;
            confirmPopupView.cancelListener = listener2;
            confirmPopupView.confirmListener = listener;
            confirmPopupView.hideCancel = false;
            confirmPopupView.popupInfo = popupInfo;
            confirmPopupView.show();
        } else if (stringResId == R.string.file_path) {
            // Looks the file up from its stored path and name. When that returns null, the stored
            // path is shown instead.
            String path = FileUtils.locateDownloadedFile(container.activity, task.filePath, task.fileName);
            if (path == null) path = task.filePath;
            final String shownPath = path;
            Context context = Launcher.instance;
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.isTouchThrough = true;
            popupInfo.hasShadowBg = false;
            String title = context.getString(R.string.file_path);
            String cancelButton = Launcher.instance.getString(R.string.cancel);
            String confirmButton = Launcher.instance.getString(R.string.copy_path);
            ConfirmListener listener = new ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Copies the same path that is shown in the dialog.
                    ToastUtils.copyToClipboard(shownPath);
                }
            };
            // Cancel does nothing here; only the copy button has an effect.
            CancelListener listener2 = new NoOpCancelListener();
            ConfirmPopupView confirmPopupView = new ConfirmPopupView(context, 0);
            confirmPopupView.setTitleContent(title, path, null);
            confirmPopupView.cancelText = cancelButton;
            confirmPopupView.confirmText = confirmButton;
            confirmPopupView.cancelListener = listener2;
            confirmPopupView.confirmListener = listener;
            confirmPopupView.hideCancel = false;
            confirmPopupView.popupInfo = popupInfo;
            confirmPopupView.show();
        } else if (stringResId == R.string.redownload_tip) {
            AllAppsContainerView.redownload(container, task);
        } else if (stringResId == R.string.copy_filename_tip) {
            ToastUtils.copyToClipboard(task.fileName);
        } else if (stringResId == R.string.open_filename_tip) {
            AllAppsContainerView.openDownload(task);
        } else if (stringResId == R.string.set_top || stringResId == R.string.cancel_top) {
            // 0 becomes 1 and any other value becomes 0. The task is saved in both cases before
            // the list is reloaded to show the change.
            if (task.isTop == 0) {
                task.isTop = 1;
                task.save();
            } else {
                task.isTop = 0;
                task.save();
            }
            ThreadUtils.runInBackground(new DownloadListLoader(container, false));
        } else if (stringResId == R.string.cancel) {
            // Cancel only closes the attached popup.
            container.attachPopup.dismiss();
        }
    }
}
