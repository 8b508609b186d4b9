package app.launcher.callback;

import android.app.Activity;
import android.util.Log;

import com.android.launcher3.widget.picker.WidgetsListHeader;
import com.alvaza.browser.launcher3.Launcher;

import app.content.ContentItem;
import app.content.SearchHeaderItem;
import app.history.FaviconTarget;
import icon.ContentSource;
import app.sniff.SniffCollector;
import app.sniff.SniffResource;
import util.WidgetProviderQuery;
import widget.WidgetsDataSource;
import widget.WidgetsItemSource;

/**
 * Each callback casts target and arg to its own types, so an instance only works for the callback
 * its pair was built for. Any other pairing throws ClassCastException.
 */
public final class LauncherCallbacks implements SniffCollector.ResourceListener, WidgetsListHeader.b_2 {
    public final Object target;
    public final Object arg;

    public LauncherCallbacks(Object target, Object arg) {
        this.target = target;
        this.arg = arg;
    }

    @Override // com.android.launcher3.widget.picker.WidgetsListHeader.b_2
    public final void b(boolean z) {
        com.android.launcher3.widget.picker.c adapter = (com.android.launcher3.widget.picker.c) target;
        ContentItem item = (SearchHeaderItem) arg;
        WidgetsDataSource dataSource = adapter.b;
        ContentSource cs = item.source;
        WidgetProviderQuery query = new WidgetProviderQuery(cs.packageName, cs.userHandle);
        WidgetsItemSource source = (WidgetsItemSource) dataSource;
        // A true z always refreshes. A false z refreshes only when the query matches the current
        // one; otherwise the source is left untouched.
        if (z || query.equals(source.query)) {
            source.dataSource.reset();
            // True makes this query current, false clears it. pendingQuery is set in both cases.
            if (z) {
                source.query = query;
            } else {
                source.query = null;
            }
            source.pendingQuery = query;
            source.refresh();
        }
    }

    public final void onSniffMedia(SniffResource resource) {
        FaviconTarget target = (FaviconTarget) this.target;
        Activity launcher = (Launcher) arg;
        String str = FaviconTarget.tag;
        target.getClass();
        // Set the request before handing the resource to the UI thread so the posted task sees it.
        resource.request = target;
        launcher.getClass();
        Log.d("SniffDebug", "onSniffMedia type=" + resource.mediaType + " url=" + resource.url);
        // runOnUiThread runs at once when already on the UI thread and otherwise posts the task.
        launcher.runOnUiThread(new com.android.launcher3.j0_2(launcher, 7, resource));
    }
}
