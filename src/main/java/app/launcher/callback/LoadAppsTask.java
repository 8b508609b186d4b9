/*
 * Reads every folder path from the app-info DAO on the calling thread, then shows them as
 * suggestions for the given input on the main thread through Launcher.showSuggestions.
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

public final class LoadAppsTask implements Runnable {

    public final EditText input;

    public final Launcher launcher;

    public LoadAppsTask(Launcher launcher, EditText editText) {
        this.launcher = launcher;
        this.input = editText;
    }

    @Override
    public final void run() {
        AppDatabase database = DatabaseProvider.database;
        // Without a database, no suggestions are shown at all.
        if (database == null) {
            return;
        }

        BookmarkDao dao = database.getAppInfoDao();
        // The DAO must be a BookmarkDaoImpl, because getAllFolderPaths is reached only through
        // this cast.
        final ArrayList paths = ((BookmarkDaoImpl) dao).getAllFolderPaths();

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Launcher.showSuggestions(launcher, input, paths);
            }
        });
    }
}
