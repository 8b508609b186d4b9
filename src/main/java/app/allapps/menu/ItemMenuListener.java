package app.allapps.menu;

import com.arialyy.aria.core.Aria;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.DownloadDaoImpl;
import app.popup.anim.SelectListener;

/**
 * Menu handler for the item under the long press: onSelect acts on the container's
 * selectedBookmark according to the chosen menu text, and onConfirm clears all downloads.
 */
public final class ItemMenuListener implements SelectListener, app.popup.anim.ConfirmListener {

    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;

    public ItemMenuListener(com.alvaza.browser.launcher3.allapps.AllAppsContainerView view) {
        this.allAppsView = view;
    }

    /**
     * i2 is the string resource id of the chosen entry and is the only argument used. Only the
     * open-all, edit and delete branches check for a missing selected bookmark.
     */
    @Override
    public void onSelect(int i, int i2) {
        com.alvaza.browser.launcher3.allapps.AllAppsContainerView item = allAppsView;
        Bookmark bookmark = item.selectedBookmark;
        // Opening all entries needs a selected bookmark with a non-empty folder path. Counting and
        // loading the entries then run in the background.
        if (i2 == R.string.bookmark_open_all_urls) {
            String s = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getCurrentFolderName(item);

            if (bookmark != null) {
                String s1 = com.alvaza.browser.launcher3.allapps.AllAppsContainerView.getFolderPath(bookmark);

                if (!app.files.StringUtils.isEmpty(s1)) {
                    app.files.ThreadUtils.runInBackground(new OpenAllUrlsTask(item, s1, s));
                }
            }
        } else if (i2 == R.string.bookmark_pin_global) {
            // The third argument picks global (true) or folder (false) scope, and the fourth picks
            // pin (true) or unpin (false), so the four entries cover every combination.
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, item, true, true);
        } else if (i2 == R.string.bookmark_unpin_global) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, item, true, false);
        } else if (i2 == R.string.bookmark_pin_folder) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, item, false, true);
        } else if (i2 == R.string.bookmark_unpin_folder) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.setPinned(bookmark, item, false, false);
        } else if (i2 == R.string.bookmark_item_cut) {
            // Cut and copy share copyFolder and copyBookmark. The last argument is true for cut
            // and false for copy.
            if (bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyFolder(item, bookmark, true);
            } else {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyBookmark(item, bookmark, true);
            }
        } else if (i2 == R.string.copy) {
            if (bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyFolder(item, bookmark, false);
            } else {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.copyBookmark(item, bookmark, false);
            }
        } else if (i2 == R.string.bookmark_folder_merge) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.mergeFolder(item, bookmark);
        } else if (i2 == R.string.bookmark_folder_paste) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.pasteIntoFolder(item, bookmark);
        } else if (i2 == R.string.edit) {
            // A folder is renamed with its contents; the bookmark form would leave them behind.
            if (bookmark != null && bookmark.isFolder) item.editFolder(bookmark);
            else if (bookmark != null) item.editBookmark(bookmark);
        } else if (i2 == R.string.detail) {
            com.alvaza.browser.launcher3.allapps.AllAppsContainerView.showDetail(item, bookmark);
        } else if (i2 == R.string.delete) {
            // A single bookmark is deleted directly. A folder is deleted by a background task,
            // because its contents have to go too.
            if (bookmark == null) return;
            if (!bookmark.isFolder) {
                com.alvaza.browser.launcher3.allapps.AllAppsContainerView.deleteBookmark(item, bookmark);
            } else if (bookmark.isFolder) {
                app.files.ThreadUtils.runInBackground(new BookmarkStatsRunnable(item, bookmark, true));
            }
        } else if (i2 == R.string.bookmark_folder_new) {
            // The listener is built before the popup is stored here, so it reads popupHolder[0]
            // when confirm is pressed rather than holding the popup itself.
            com.alvaza.browser.common.popup.impl.ConfirmPopupView[] popupHolder = new com.alvaza.browser.common.popup.impl.ConfirmPopupView[1];
            android.content.Context context = item.context;
            app.popup.PopupInfo popupInfo = new app.popup.PopupInfo();
            popupInfo.autoOpenSoftInput = true;
            popupInfo.hasShadowBg = Boolean.FALSE;
            popupInfo.isDestroyOnDismiss = Boolean.TRUE;
            popupInfo.popupPosition = app.popup.anim.PopupAnimation.NoAnimation;
            String bookmark_folder_new = context.getString(R.string.bookmark_folder_new);
            com.alvaza.browser.common.popup.impl.ConfirmPopupView popupView = new com.alvaza.browser.common.popup.impl.ConfirmPopupView(context, 0);
            popupView.setTitleContent(bookmark_folder_new, "", null);
            popupView.cancelText = null;
            popupView.confirmText = null;
            popupView.cancelListener = null;
            popupView.confirmListener = new RenameFolderConfirm(item, popupHolder);
            popupView.hideCancel = false;
            popupView.popupInfo = popupInfo;
            popupHolder[0] = popupView;
            // The title is set a second time with a non-null third argument before the input field
            // is read, cleared and given the same text as its hint.
            popupView.setTitleContent(item.context.getString(R.string.bookmark_folder_new), "", " ");
            android.widget.EditText editText = popupView.getInputEditText();
            if (editText != null) {
                editText.setText("");
                editText.setHint(item.context.getString(R.string.bookmark_folder_new));
                editText.setSelection(0);
            }

            popupView.show();
        }
    }

    /**
     * Download rows are deleted from the database first, then every Aria task is removed, and only
     * then is the view told to refresh.
     */
    @Override
    public void onConfirm() {
        ((DownloadDaoImpl) DatabaseProvider.database.getWebSiteDao()).deleteAll();
        Aria.download(allAppsView.context).removeAllTask(false);
        allAppsView.onDownloadsCleared();
    }
}
