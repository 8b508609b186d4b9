/*
 * Opens every link in a bookmark folder as a browser page. run queries the folder's files in the
 * background and posts a Confirm to the main thread. Confirm shows a toast for an empty result,
 * asks through a popup when more than 20 files were counted, and otherwise runs Launch at once.
 * Launch, reached directly or through ConfirmCallback, opens each entry's address through the
 * launcher.
 */
package app.allapps.menu;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.dahai.browser.R;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.StringUtils;
import app.files.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public final class OpenAllUrlsTask implements Runnable {
    public final String folderPath;
    public final String title;
    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;

    public OpenAllUrlsTask(com.alvaza.browser.launcher3.allapps.AllAppsContainerView view, String folderPath, String title) {
        this.allAppsView = view;
        this.folderPath = folderPath;
        this.title = title;
    }

    @Override
    public final void run() {
        // With no database yet, the task ends without any message.
        AppDatabase appDatabase = DatabaseProvider.database;
        if (appDatabase == null) {
            return;
        }

        List bookmarks;
        // A count of zero or less skips the query and posts an empty list, which Confirm reports
        // as empty.
        int count = ((BookmarkDaoImpl) appDatabase.getAppInfoDao()).countFiles(this.folderPath);
        if (count > 0) {
            BookmarkDao dao = DatabaseProvider.database.getAppInfoDao();
            bookmarks = ((BookmarkDaoImpl) dao).getFiles(count, 0, this.folderPath);
        } else {
            bookmarks = new ArrayList();
        }

        // The count travels with the list because Confirm decides on the dialog from it rather
        // than from the list's size.
        ThreadUtils.runOnMainThread(new Confirm(this, bookmarks, count));
    }

    public final class Confirm implements Runnable {
        public final List<Bookmark> bookmarks;
        public final int count;
        public final OpenAllUrlsTask task;

        public Confirm(OpenAllUrlsTask task, List<Bookmark> bookmarks, int count) {
            this.task = task;
            this.bookmarks = bookmarks;
            this.count = count;
        }

        @Override
        public final void run() {
            if (this.bookmarks.isEmpty()) {
                app.files.ToastUtils.showResourceToast(R.string.bookmark_open_all_empty);
                return;
            }
            Launch launch = new Launch(this);
            // 21 or more counted files ask first, while 20 or fewer open at once. The heading
            // falls back to the generic open-all label when the folder title is empty, and the
            // message embeds the count.
            if (this.count > 20) {
                String heading = (StringUtils.isEmpty(this.task.title)) ? this.task.allAppsView.context.getString(R.string.bookmark_open_all_urls) : this.task.title;
                android.content.Context context = this.task.allAppsView.context;

                app.popup.PopupInfo popupInfo = new app.popup.PopupInfo();
                popupInfo.autoOpenSoftInput = true;
                popupInfo.hasShadowBg = Boolean.FALSE;

                String message = context.getString(R.string.bookmark_open_all_confirm, this.count);
                ConfirmCallback listener = new ConfirmCallback(launch);

                com.alvaza.browser.common.popup.impl.ConfirmPopupView popupView = new com.alvaza.browser.common.popup.impl.ConfirmPopupView(context, 0);
                popupView.setTitleContent(heading, message, null);
                popupView.cancelText = null;
                popupView.confirmText = null;
                popupView.cancelListener = null;
                popupView.confirmListener = listener;
                popupView.hideCancel = false;
                popupView.popupInfo = popupInfo;
                popupView.show();
                return;
            }

            launch.run();
        }

        public final class Launch implements Runnable {
            public final Confirm confirm;
            public Launch(Confirm confirm) {
                this.confirm = confirm;
            }

            @Override
            public final void run() {

                // Null entries, folders and entries without an address are skipped; each remaining
                // address is opened in list order.
                for (Bookmark bookmark : this.confirm.bookmarks) {
                    if (bookmark != null && !bookmark.isFolder && !StringUtils.isEmpty(bookmark.website)) {
                        com.alvaza.browser.launcher3.Launcher.instance.openUrl(bookmark.website);
                    }
                }
            }
        }

        /**
         * Wraps Launch so the popup's confirm button opens the pages.
         */
        public final class ConfirmCallback implements app.popup.anim.ConfirmListener {
            public final Runnable action;

            public ConfirmCallback(Launch launch) {
                this.action = launch;
            }

            @Override
            public final void onConfirm() {
                this.action.run();
            }
        }


    }
}
