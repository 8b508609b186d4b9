package d;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;
import app.bookmark.data.History;
import app.bookmark.data.HistoryDaoImpl;
import app.files.StringUtils;
import app.files.ThreadUtils;

import app.launcher.callback.UpdateListTask;

import com.alvaza.browser.entity.dao.AppDatabase;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Background look-ups, chosen by kind. Kind 17: the pages of the history and the bookmarks whose
 * title holds a search box's text, at most displayCount of each, shown as the box's url popup (or,
 * for the Launcher, in its search panel's list).
 */
public final class SuggestTask implements Runnable {
    public final Object target;
    public final int kind;
    public final String key;

    public SuggestTask(Object target, int kind, String key) {
        this.target = target;
        this.kind = kind;
        this.key = key;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17: {
                AppDatabase database = DatabaseProvider.database;
                if (database == null) {
                    return;
                }
                // The main screen's search panel takes six, as a search box does by default.
                SearchBoxLayout box = target instanceof SearchBoxLayout ? (SearchBoxLayout) target : null;
                LinkedHashSet<String> urls = new LinkedHashSet<>();
                addUrls(urls, ((HistoryDaoImpl) database.getHistoryDao()).searchByTitle(key), box == null ? 6 : box.displayCount);
                addUrls(urls, ((BookmarkDaoImpl) database.getAppInfoDao()).searchFiles(key), box == null ? 6 : box.maxSuggestions);
                ArrayList list = new ArrayList(urls);
                ThreadUtils.runOnMainThread(box == null ? new UpdateListTask((Launcher) target, list, 2) : new Runnable() {
                    @Override
                    public void run() {
                        box.showEnginePopup(list);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /** Adds the rows' pages until the set holds limit urls. */
    static void addUrls(LinkedHashSet<String> urls, ArrayList rows, int limit) {
        for (Object row : rows) {
            if (urls.size() >= limit) {
                return;
            }
            String url = row instanceof History ? ((History) row).website : ((Bookmark) row).website;
            if (StringUtils.isNotEmpty(url)) {
                urls.add(url);
            }
        }
    }
}
