/*
 * Turns menu choices on the panel's selected bookmark into actions. Each entry, identified by its
 * string resource id, calls a static helper on the panel, starts a background task or opens a
 * dialog. onConfirm, used as a confirmation callback, clears every download record and task and
 * then tells the panel.
 */
package app.allapps.menu;

import com.arialyy.aria.core.Aria;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.DownloadDaoImpl;
import app.popup.anim.SelectListener;

public final class ItemMenuListener implements SelectListener, app.popup.anim.ConfirmListener {

    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;

    public ItemMenuListener(com.alvaza.browser.launcher3.allapps.AllAppsContainerView view) {
        this.allAppsView = view;
    }

    /**
     * id is the string resource id of the chosen entry and is the only argument used. Only the
     * open-all, edit and delete branches check for a missing selected bookmark.
     */
    @Override
    public void onSelect(int pos, int id) {
        Bookmark bookmark = allAppsView.selectedBookmark;
        // The current folder's name goes to the task as its title. Nothing happens without a
        // selected bookmark or when its folder path is empty, and the files are loaded in the
        // background.
        if (id == R.string.bookmark_open_all_urls) {
            String folderName = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getCurrentFolderName(allAppsView);

            if (bookmark != null) {
                String folderPath = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getFolderPath(bookmark);

                if (!app.files.StringUtils.isEmpty(folderPath)) {
                    app.files.ThreadUtils.runInBackground(new OpenAllUrlsTask(allAppsView, folderPath, folderName));
                }
            }
        } else if (id == R.string.bookmark_pin_global) {
            // setPinned's third argument picks the global pin (true) or the folder pin (false),
            // and the fourth pins (true) or unpins (false).
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, allAppsView, true, true);
        } else if (id == R.string.bookmark_unpin_global) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, allAppsView, true, false);
        } else if (id == R.string.bookmark_pin_folder) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, allAppsView, false, true);
        } else if (id == R.string.bookmark_unpin_folder) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, allAppsView, false, false);
        } else if (id == R.string.bookmark_item_cut) {
            if (bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyFolder(allAppsView, bookmark, true);
            } else {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyBookmark(allAppsView, bookmark, true);
            }
        } else if (id == R.string.copy) {
            if (bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyFolder(allAppsView, bookmark, false);
            } else {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyBookmark(allAppsView, bookmark, false);
            }
        } else if (id == R.string.bookmark_folder_merge) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.mergeFolder(allAppsView, bookmark);
        } else if (id == R.string.bookmark_folder_paste) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.pasteIntoFolder(allAppsView, bookmark);
        } else if (id == R.string.edit) {
            // A folder is renamed with its contents; the bookmark form would leave them behind.
            if (bookmark != null && bookmark.isFolder) allAppsView.editFolder(bookmark);
            else if (bookmark != null) allAppsView.editBookmark(bookmark);
        } else if (id == R.string.detail) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.showDetail(allAppsView, bookmark);
        } else if (id == R.string.delete) {
            // A plain bookmark is deleted directly, while a folder is handed to
            // BookmarkStatsRunnable in the background.
            if (bookmark == null) return;
            if (!bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.deleteBookmark(allAppsView, bookmark);
            } else if (bookmark.isFolder) {
                app.files.ThreadUtils.runInBackground(new BookmarkStatsRunnable(allAppsView, bookmark, true));
            }
        } else if (id == R.string.bookmark_folder_new) {
            // The one-element array lets RenameFolderConfirm, built before the popup is stored,
            // reach the popup once it sits in slot 0.
            com.alvaza.browser.common.popup.impl.ConfirmPopupView[] popupHolder = new com.alvaza.browser.common.popup.impl.ConfirmPopupView[1];
            android.content.Context context = allAppsView.context;
            app.popup.PopupInfo popupInfo = new app.popup.PopupInfo();
            popupInfo.autoOpenSoftInput = true;
            popupInfo.hasShadowBg = Boolean.FALSE;
            popupInfo.isDestroyOnDismiss = Boolean.TRUE;
            popupInfo.popupPosition = app.popup.anim.PopupAnimation.NoAnimation;
            String title = context.getString(R.string.bookmark_folder_new);
            com.alvaza.browser.common.popup.impl.ConfirmPopupView popupView = new com.alvaza.browser.common.popup.impl.ConfirmPopupView(context, 0);
            popupView.setTitleContent(title, "", null);
            popupView.cancelText = null;
            popupView.confirmText = null;
            popupView.cancelListener = null;
            popupView.confirmListener = new RenameFolderConfirm(allAppsView, popupHolder);
            popupView.hideCancel = false;
            popupView.popupInfo = popupInfo;
            popupHolder[0] = popupView;
            // The second title call repeats the heading with a single-space third argument. The
            // input field, if present, is cleared, given the same label as a hint and has its
            // cursor set at 0.
            popupView.setTitleContent(allAppsView.context.getString(R.string.bookmark_folder_new), "", " ");
            android.widget.EditText editText = popupView.getInputEditText();
            if (editText != null) {
                editText.setText("");
                editText.setHint(allAppsView.context.getString(R.string.bookmark_folder_new));
                editText.setSelection(0);
            }

            popupView.show();
        }
    }

    /**
     * Deletes every row through the web-site DAO, removes every task from the download library
     * with false passed to removeAllTask, then lets the panel refresh through onDownloadsCleared.
     */
    @Override
    public void onConfirm() {
        ((DownloadDaoImpl) DatabaseProvider.database.getWebSiteDao()).deleteAll();
        Aria.download(allAppsView.context).removeAllTask(false);
        allAppsView.onDownloadsCleared();
    }
}
