/*
 * Rebuilds the download list shown by the container. It indexes the downloader library's task list
 * by id, reads the stored Download rows, reconciles each row's state with its live task, and
 * attaches per-row click, status and menu handlers. The finished list is handed to the main
 * thread, where both container lists are replaced and the adapter is notified. When refreshLater
 * is set, an ItemStatusRefresher is scheduled two seconds later to recheck file existence.
 */
package app.allapps.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.Download;
import app.files.ThreadUtils;
import app.popup.PopupInfo;
import app.popup.anim.PopupAnimation;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import java.util.LinkedHashMap;
import java.util.List;

public final class DownloadListLoader implements Runnable {
    /**
     * When true, run schedules an ItemStatusRefresher after the list is published.
     */
    public final boolean refreshLater;
    public final AllAppsContainerView container;

    public DownloadListLoader(AllAppsContainerView container, boolean refreshLater) {
        this.container = container;
        this.refreshLater = refreshLater;
    }

    @Override
    public final void run() {
        List<DownloadEntity> entityList = Aria.download(this.container.activity).getTaskList();
        // Indexing by id turns each row's lookup into a map access instead of a scan; a null task
        // list leaves the map empty, so every row with a taskId is then reset to state 0.
        LinkedHashMap<Long, DownloadEntity> entityMap = new LinkedHashMap<>();
        if (entityList != null) {
            for (DownloadEntity e : entityList) {
                entityMap.put(e.getId(), e);
            }
        }
        // Pinned downloads first, then newest first, at most 500 rows
        final List<Download> downloadsItems = DatabaseProvider.database.getWebSiteDao().downloadsItems();
        for (int i = 0; i < downloadsItems.size(); i++) {
            final Download task = downloadsItems.get(i);
            Long taskId = task.taskId;
            // Rows without a taskId skip reconciliation but still get their selection and
            // handlers.
            if (taskId != null) {
                DownloadEntity entity = entityMap.get(taskId);
                // A row whose task is missing from the library gets state 0 and is always saved;
                // otherwise it is saved only when the states differ, for example stored 2 against
                // live 4.
                if (entity == null)
                    task.state = 0;
                boolean needSave = entity == null || task.state != entity.getState();
                container.updateDownloadItem(task, entity, needSave);
            }
            // Selection is recomputed from the container for each rebuilt row.
            task.selected = container.isSelected(task);
            task.clickListener = new TaskClickListener(task);
            // The status handler reloads the live entity at click time instead of reusing the one
            // seen during the rebuild, so it acts on the task's current state.
            task.stateClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AllAppsContainerView a = container;
                    Download d = task;
                    Long taskId = d.taskId;
                    if (taskId != null) {
                        DownloadEntity entity = Aria.download(a.activity).load(taskId.longValue()).getEntity();
                        // A negative rowID makes the entity count as state 0, which routes it to
                        // the prompt below.
                        if (entity.rowID < 0)
                            entity.setState(0);
                        switch (entity.getState()) {
                            case -1:
                            case 0:
                                // The stored row is synced first when its state lags the live one,
                                // then the user is offered delete on the cancel button or
                                // redownload on the confirm button.
                                if (d.state != entity.getState()) {
                                    a.updateDownloadEntity(entity, true);
                                }
                                Context context = Launcher.instance;
                                PopupInfo popupInfo = new PopupInfo();
                                popupInfo.isTouchThrough = true;
                                popupInfo.hasShadowBg = false;
                                ConfirmPopupView p = new ConfirmPopupView(context, 0);
                                p.setTitleContent(context.getString(R.string.redownload_tip),
                                        Launcher.instance.getString(R.string.download_fail_tip,d.fileName),
                                        null);
                                p.cancelText = Launcher.instance.getString(R.string.delete);
                                p.confirmText = Launcher.instance.getString(R.string.redownload_tip);
                                p.cancelListener = new DeleteCancelListener(a, d);
                                p.confirmListener = new RedownloadConfirmListener(a, d);
                                p.hideCancel = false;
                                p.popupInfo = popupInfo;
                                p.show();
                                break;
                            case 1:
                                AllAppsContainerView.openDownload(d);
                                break;
                            case 2:
                            case 3:
                                // States 2 and 3 resume the task, 4 to 6 stop it, and any other
                                // state does nothing.
                                Aria.download(a.activity).load(taskId.longValue()).resume();
                                break;
                            case 4:
                            case 5:
                            case 6:
                                Aria.download(a.activity).load(taskId.longValue()).stop();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            task.menuListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AllAppsContainerView a = container;
                    Download d = task;
                    if (d != null) {
                        // Eleven labels whose order gives the index that FileItemMenuListener
                        // receives; slot 8 switches to cancel_top for rows with isTop equal to 1.
                        Integer[] resources = {R.string.open_filename_tip, R.string.open_folder_tip, R.string.redownload_tip, R.string.copy_filename_tip, R.string.copy_dl_url_tip,
                                R.string.file_path, R.string.open_dl_src_url_tip, R.string.share_file_tip, R.string.set_top, R.string.delete, R.string.cancel};
                        if (d.isTop == 1) {
                            resources[8] = R.string.cancel_top;
                        }
                        String url = d.downloadUrl;
                        String referer = d.srcUrl;
                        PopupInfo popupInfo = new PopupInfo();
                        popupInfo.hasShadowBg = false;
                        popupInfo.popupPosition = PopupAnimation.NoAnimation;
                        popupInfo.targetView = view;
                        AttachListPopupView popupView = new AttachListPopupView(a.activity,
                                R.layout.list_popup_attach_impl,
                                R.layout.list_popup_adapter_text);
                        popupView.items = resources;
                        popupView.icons = new int[]{};
                        popupView.gravity = Gravity.CENTER;
                        // The listener receives the row plus its download URL and source URL, so
                        // the menu actions need no further lookup.
                        popupView.selectListener = new FileItemMenuListener(a, d, url, referer);
                        popupView.checkedPosition = -1;
                        popupView.selectable = true;
                        popupView.iconClickCallback = null;
                        popupView.popupInfo = popupInfo;
                        // The container keeps a reference to the most recently shown menu popup.
                        a.attachPopup = popupView;
                        popupView.show();
                    }
                }
            };
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                // The adapter is created lazily on the first publish, which must happen before
                // notifyDataSetChanged is called on it.
                if (container.downloadAdapter == null) {
                    container.initDownloadAdapter();
                }
                // Both lists are cleared and refilled from the same rows, so after each rebuild
                // they hold the same Download objects.
                container.downloadItems.clear();
                container.allDownloadItems.clear();
                container.allDownloadItems.addAll(downloadsItems);
                container.downloadItems.addAll(downloadsItems);
                container.downloadAdapter.notifyDataSetChanged();
            }
        });
        // The 2000 ms delay gives the published list time to appear before file existence is
        // rechecked.
        if (refreshLater) {
            ThreadUtils.runOnMainThreadDelayed(new ItemStatusRefresher(container), 2000L);
        }
    }
}
