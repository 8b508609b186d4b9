/*
 * Widget search done synchronously inside start. It filters the data source's widgets with
 * ItemMatcher(3), collects matches for the query into a list through ItemCollector, and then posts
 * a Runnable holding the callback, query and list. The Handler is bound to the looper of the
 * thread that built this task, so delivery happens on that thread.
 */
package app.search2;

import android.os.Handler;

import androidx.emoji2.text.g_2;

import java.util.ArrayList;

import app.content.ContentItem;
import com.android.launcher3.popup.PopupDataSource;
import app.launcher2.ItemCollector;
import app.launcher2.ItemMatcher;
import app.search.SearchCallback;
import app.search.SearchTask;

public final class WidgetSearchTask implements SearchTask<ContentItem> {
    public final Handler handler = new Handler();
    public final PopupDataSource popup;

    public WidgetSearchTask(PopupDataSource popup) {
        this.popup = popup;
    }

    @Override
    public final void start(String query, SearchCallback<ContentItem> callback) {
        PopupDataSource popup = this.popup;
        ArrayList arrayList = new ArrayList();
        popup.widgets.stream().filter(new ItemMatcher(3)).forEach(new ItemCollector(query, 2, arrayList));
        // Posting means the delivery runs after start returns, even though matching is already
        // done by then.
        this.handler.post(new g_2(callback, query, arrayList, 3));
    }

    @Override
    public final void cancel(boolean interruptIfRunning) {
        // Only an interrupting cancel removes anything, and it removes every pending message on
        // this handler. cancel(false) does nothing.
        if (interruptIfRunning) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }
}
