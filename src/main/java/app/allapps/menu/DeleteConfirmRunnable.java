/*
 * Runs on the main thread to show the folder-delete confirmation prepared by
 * BookmarkStatsRunnable. Confirming hands this runnable to DeleteConfirmedListener. That listener
 * reads the paths stored here, plus the container, bookmark and flag stored in the stats runnable.
 */
package app.allapps.menu;

import android.content.Context;

import app.popup.PopupInfo;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.dahai.browser.R;

/**
 * Shows the confirmation dialog for deleting a bookmark folder.
 */
public final class DeleteConfirmRunnable implements Runnable {

    /**
     * The source of the container, bookmark and deleteFiles flag for the later delete.
     */
    public final BookmarkStatsRunnable statsRunnable;
    public final String message;
    public final String parentPath;
    public final String title;
    public final String path;

    public DeleteConfirmRunnable(BookmarkStatsRunnable statsRunnable, String message,
                                 String parentPath, String title, String path) {
        this.statsRunnable = statsRunnable;
        this.message = message;
        this.parentPath = parentPath;
        this.title = title;
        this.path = path;
    }

    @Override
    public void run() {
        Context context = statsRunnable.container.activity;
        PopupInfo popupInfo = new PopupInfo();
        // The popup passes touches through and draws no shadow behind it.
        popupInfo.isTouchThrough = true;
        popupInfo.hasShadowBg = false;
        String dialogTitle = context.getString(R.string.delete);
        ConfirmPopupView confirmPopupView = new ConfirmPopupView(context, 0);
        confirmPopupView.setTitleContent(dialogTitle, message, null);
        // The button labels and the cancel handler are left null; only the confirm handler is set.
        confirmPopupView.cancelText = null;
        confirmPopupView.confirmText = null;
        confirmPopupView.cancelListener = null;
        confirmPopupView.confirmListener = new DeleteConfirmedListener(this);
        confirmPopupView.hideCancel = false;
        confirmPopupView.popupInfo = popupInfo;
        confirmPopupView.show();
    }
}
