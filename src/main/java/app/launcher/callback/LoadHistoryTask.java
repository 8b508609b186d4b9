/*
 * Searches the app-info DAO on the calling thread for folder paths matching keyword, then passes
 * the result to Launcher.showSuggestions for the input on the main thread.
 */
package app.launcher.callback;

import android.widget.EditText;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.Launcher;

import app.bookmark.data.BookmarkDao;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.files.ThreadUtils;

import java.util.ArrayList;

public final class LoadHistoryTask implements Runnable {

    public final Launcher launcher;

    /**
     * 关键词
     */
    public final String keyword;

    public final EditText input;

    public LoadHistoryTask(EditText editText, Launcher launcher, String keyword) {
        this.launcher = launcher;
        this.keyword = keyword;
        this.input = editText;
    }

    @Override
    public final void run() {
        AppDatabase database = DatabaseProvider.database;
        // Without a database the search is skipped and the suggestions stay as they were.
        if (database == null) {
            return;
        }

        BookmarkDao dao = database.getAppInfoDao();
        // The list is final so the main-thread runnable can capture it. The DAO must be a
        // BookmarkDaoImpl for the cast to succeed.
        final ArrayList results = ((BookmarkDaoImpl) dao).searchFolderPaths(keyword);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Launcher.showSuggestions(launcher, input, results);
            }
        });
    }
}
