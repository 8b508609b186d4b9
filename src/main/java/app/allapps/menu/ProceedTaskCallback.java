/*
 * Confirm listener that starts a FolderUpdateTask in the background for the named folder once
 * confirmed.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.DatabaseProvider;
import app.files.ThreadUtils;

public final class ProceedTaskCallback implements app.popup.anim.ConfirmListener {
    public final boolean pinned;
    public final AllAppsContainerView allAppsView;
    public final String folderName;

    public ProceedTaskCallback(AllAppsContainerView item, String folderName, boolean pinned) {
        this.allAppsView = item;
        this.folderName = folderName;
        this.pinned = pinned;
    }

    /**
     * The panel's folder path is read at confirm time, not at construction. pinned is passed
     * twice, and nothing starts when the database is missing.
     */
    @Override
    public final void onConfirm() {
        AllAppsContainerView item = this.allAppsView;
        String currentFolderPath = item.currentFolderPath;
        String folderName = this.folderName;
        boolean pinned = this.pinned;

        if (DatabaseProvider.database != null) {
            ThreadUtils.runInBackground(new FolderUpdateTask(item, currentFolderPath, folderName, pinned, true, pinned));
        }
    }

}
