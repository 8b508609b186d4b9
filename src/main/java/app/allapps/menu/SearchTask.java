/*
 * Searches folder paths for a keyword on a background thread and shows the matches as suggestions
 * under the given input on the main thread.
 */
package app.allapps.menu;

import android.widget.EditText;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.DatabaseProvider;
import app.files.ThreadUtils;

import java.util.ArrayList;

public final class SearchTask implements Runnable {
    EditText input;
    String keyword;
    AllAppsContainerView container;

    public SearchTask(EditText i, AllAppsContainerView c, String k) {
        this.container = c;
        this.keyword = k;
        this.input = i;
    }

    public void run() {
        AppDatabase d = DatabaseProvider.database;
        // No database means the search is dropped and the suggestions are left as they were.
        if (d == null) {
            return;
        }
        final java.util.List<String> results = d.getAppInfoDao().searchFolderPaths(keyword);
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                AllAppsContainerView.showFolderSuggestions(container, input, results);
            }
        });
    }
}
