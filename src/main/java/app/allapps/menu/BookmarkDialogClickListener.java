/*
 * Handles every button in the bookmark edit dialog of the all-apps container: close, delete after
 * a confirm popup, pin to the home screen, and save. Saving changes the container's
 * editingBookmark on the main thread. BookmarkSaveTask then creates any missing folders and
 * updates the row in the background. SaveRefreshTask or SaveFailCloseTask then refreshes the lists
 * and closes the dialog on the main thread. Every branch reads and changes shared container state
 * (shownBookmarks, pageBookmarks, bookmarkAdapter, bookmarkDialog), so the main-thread parts must
 * stay on the main thread.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.EditText;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkInsertTask;
import app.bookmark.data.DatabaseProvider;
import app.files.ToastUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;
import app.input.KeyboardUtils;
import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import util.EditTextUtils;
import search.LoadRequest;

import java.util.ArrayList;

/**
 * One instance is bound to the dialog's three text fields and shared by all its buttons; the
 * clicked view's id picks the action.
 */
public final class BookmarkDialogClickListener implements View.OnClickListener {
    private final AllAppsContainerView container;
    private final EditText titleEdit;
    private final EditText urlEdit;
    private final EditText folderEdit;

    public BookmarkDialogClickListener(AllAppsContainerView c, EditText t, EditText u, EditText f) {
        this.container = c;
        this.titleEdit = t;
        this.urlEdit = u;
        this.folderEdit = f;
    }

    @Override
    public final void onClick(final View view) {
        // This check runs before the id switch, so any button, delete included, only closes the
        // dialog while the title or URL is blank.
        if (StringUtils.isEmpty(titleEdit.getText()) || StringUtils.isEmpty(urlEdit.getText())) {
            container.bookmarkDialog.dismiss();
            return;
        }
        KeyboardUtils.hideKeyboard(container.activity, titleEdit);
        String title = EditTextUtils.getText(titleEdit);
        String url = EditTextUtils.getText(urlEdit);
        String folder = EditTextUtils.getText(folderEdit);
        // Only the saved title is trimmed; the home-screen shortcut below uses the raw title text.
        String normalizedTitle = StringUtils.isEmpty(title) ? "" : title.trim();
        switch (view.getId()) {
            case R.id.exit_button:
                container.bookmarkDialog.dismiss();
                break;
            // This button deletes the bookmark being edited, and only after the user confirms in a
            // popup.
            case R.id.cancel_add_bookmark_button:
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.isDestroyOnDismiss = true;
                popupInfo.dismissOnTouchOutside = Boolean.FALSE;
                String popupTitle = view.getResources().getString(R.string.delete);
                String popupContent = container.activity
                        .getString(R.string.confirm_delete, container.editingBookmark.getTrimmedTitle());
                ConfirmListener confirmListener = new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The index is read before the removals below so notifyItemRemoved gets
                        // the right row; if the bookmark is not shown (-1), the whole adapter is
                        // refreshed instead.
                        int pos = container.shownBookmarks.indexOf(container.editingBookmark);
                        container.bookmarkDialog.dismiss();
                        Bookmark bookmark = container.editingBookmark;
                        // The bookmark is handed to BookmarkInsertTask on a background thread
                        // before it leaves the in-memory lists.
                        ThreadUtils.runInBackground(new BookmarkInsertTask(bookmark));
                        container.shownBookmarks.remove(container.editingBookmark);
                        container.pageBookmarks.remove(container.editingBookmark);
                        if (pos >= 0) {
                            container.bookmarkAdapter.notifyItemRemoved(pos);
                        } else {
                            container.bookmarkAdapter.notifyDataSetChanged();
                        }
                        // Folder list, display list and empty-state view are refreshed in this
                        // order, the same order used after a save.
                        container.refreshFolderList();
                        container.rebuildDisplayList();
                        container.updateListState();
                        ToastUtils.showToast(view.getResources().getString(R.string.delete_success));
                    }
                };
                // Null texts and a null cancel listener leave the popup's own defaults; only the
                // confirm action is supplied.
                ConfirmPopupView popupView = new ConfirmPopupView(container.activity, 0);
                popupView.setTitleContent(popupTitle, popupContent, null);
                popupView.cancelText = null;
                popupView.confirmText = null;
                popupView.cancelListener = null;
                popupView.confirmListener = confirmListener;
                popupView.hideCancel = false;
                popupView.popupInfo = popupInfo;
                popupView.show();
                break;
            case R.id.add_home_quick_button:
                Launcher.instance.addShortcut(null, title, LoadRequest.create(url, null), null, true);
                container.bookmarkDialog.dismiss();
                container.activity.showSnackBar(view.getResources().getString(R.string.bookmark_add_home_tip));
                break;
            case R.id.add_bookmark_button:
                // With no bookmark being edited the click is ignored and the dialog stays open.
                if (container.editingBookmark == null) {
                    break;
                }
                String folders = AllAppsContainerView.normalizeFolderPath(folder);
                Bookmark bookmarkf = container.editingBookmark;
                bookmarkf.title = normalizedTitle;
                bookmarkf.website = url;
                bookmarkf.folderPath = folders;
                // The sort index is reset to the current time on every save.
                bookmarkf.sortIndex = System.currentTimeMillis();
                ThreadUtils.runInBackground(new BookmarkSaveTask(this, folders, bookmarkf, view));
                break;
            default:
                break;
        }
    }

    /**
     * Runs off the main thread; it touches the database only and passes all UI work back through
     * runOnMainThread.
     */
    private class BookmarkSaveTask implements Runnable {
        final BookmarkDialogClickListener listener;
        final String folderPath;
        final Bookmark bookmark;
        final View view;

        BookmarkSaveTask(BookmarkDialogClickListener l, String folders, Bookmark b, View v) {
            this.listener = l;
            this.folderPath = folders;
            this.bookmark = b;
            this.view = v;
        }

        public final void run() {
            // Without a database the edit is not persisted; the dialog just closes. The fields
            // changed in onClick stay on the in-memory bookmark.
            if (DatabaseProvider.database == null) {
                ThreadUtils.runOnMainThread(new SaveFailCloseTask(this));
                return;
            }
            // Create every missing folder along the bookmark's folder path
            if (!StringUtils.isEmpty(folderPath) && DatabaseProvider.database != null) {
                // Starts at the root. For path segments A then B it looks up ("", A), creates it
                // if absent, then moves parentPath to buildPath("", A) before looking up B.
                String parentPath = "";
                for (String name : (ArrayList<String>) AllAppsContainerView.splitPath(folderPath)) {
                    // Empty segments are skipped and do not advance parentPath.
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }
                    if (DatabaseProvider.database.getAppInfoDao().findFolder(parentPath, name) == null) {
                        Bookmark folderEntry = new Bookmark();
                        folderEntry.isFolder = true;
                        folderEntry.title = name;
                        folderEntry.folderPath = parentPath;
                        // A folder row stores its own full path in summary, and its parent path in
                        // folderPath.
                        folderEntry.summary = AllAppsContainerView.buildPath(parentPath, name);
                        folderEntry.refreshCreateTime();
                        // A new folder starts with its last-modified time equal to its creation
                        // time.
                        folderEntry.lastModified = folderEntry.createTimestamp;
                        folderEntry.sortIndex = System.currentTimeMillis();
                        DatabaseProvider.database.getAppInfoDao().insertBookmark(folderEntry);
                    }
                    parentPath = AllAppsContainerView.buildPath(parentPath, name);
                }
            }
            // The bookmark is updated only after its folder chain exists.
            DatabaseProvider.database.getAppInfoDao().updateBookmark(bookmark);
            ThreadUtils.runOnMainThread(new SaveRefreshTask(this));
        }
    }

    /**
     * Main-thread step for a missing database: it closes the dialog without a snackbar.
     */
    private class SaveFailCloseTask implements Runnable {
        final BookmarkSaveTask task;

        SaveFailCloseTask(BookmarkSaveTask t) {
            this.task = t;
        }

        public final void run() {
            container.bookmarkDialog.dismiss();
        }
    }

    /**
     * Main-thread step after a successful save: it rebuilds the lists before closing the dialog,
     * then shows the save tip using the clicked view's resources.
     */
    private class SaveRefreshTask implements Runnable {
        final BookmarkSaveTask task;

        SaveRefreshTask(BookmarkSaveTask t) {
            this.task = t;
        }

        public final void run() {
            container.refreshFolderList();
            container.rebuildDisplayList();
            container.updateListState();
            container.bookmarkDialog.dismiss();
            container.activity.showSnackBar(task.view.getResources().getString(R.string.bookmark_save_tip));
        }
    }
}
