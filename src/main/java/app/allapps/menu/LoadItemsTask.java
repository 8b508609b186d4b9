/*
 * Fetches every folder path from the database on a background thread and hands the list to the
 * container's folder-suggestion popup for the given input field on the main thread.
 */
package app.allapps.menu;

import android.widget.EditText;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.DatabaseProvider;
import app.files.ThreadUtils;

import java.util.List;

public final class LoadItemsTask implements Runnable {
    private final EditText input;
    private final AllAppsContainerView container;

    public LoadItemsTask(AllAppsContainerView c, EditText i) {
        this.container = c;
        this.input = i;
    }

    public void run() {
        AppDatabase d = DatabaseProvider.database;
        // No database means no suggestions are shown.
        if (d == null) {
            return;
        }
        List<String> folderPaths = d.getAppInfoDao().getAllFolderPaths();
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                AllAppsContainerView.showFolderSuggestions(container, input, folderPaths);
            }
        });
    }
}
