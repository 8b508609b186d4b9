package app.launcher.callback;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.android.launcher3.widget.picker.WidgetsListHeader;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import app.content.ContentItem;
import app.content.SearchHeaderItem;
import dispatch.IndexedTask;
import app.files.ThreadUtils;
import app.history.FaviconTarget;
import icon.ContentSource;
import icon.IconPackConfig;
import app.popup.anim.ConfirmListener;
import app.sniff.SniffCollector;
import app.sniff.SniffResource;
import sort.SortableView;
import app.constants.ConstantHolder;
import util.WidgetProviderQuery;
import widget.WidgetsDataSource;
import widget.WidgetsItemSource;

import java.util.ArrayList;

/**
 * Each callback casts target and arg to its own types, so an instance only works for the callback
 * its pair was built for. Any other pairing throws ClassCastException.
 */
public final class LauncherCallbacks implements Workspace.ViewMatcher, SniffCollector.ResourceListener, WidgetsListHeader.b_2, ConfirmListener {
    public final Object target;
    public final Object arg;

    public LauncherCallbacks(Object target, Object arg) {
        this.target = target;
        this.arg = arg;
    }

    @Override // com.alvaza.browser.launcher3.Workspace.ViewMatcher
    public final boolean addMatchingView(View view, IconPackConfig pack) {
        Workspace.PackFilter filter = (Workspace.PackFilter) target;
        ArrayList targetList = (ArrayList) arg;
        // getClass() throws NullPointerException if filter is null, before any view is checked.
        filter.getClass();
        if (view instanceof SortableView && filter.packs.contains(pack)) {
            targetList.add((SortableView) view);
        }
        // Returns false whether or not the view was added.
        return false;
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

    @Override // app.popup.anim.ConfirmListener
    public final void onConfirm() {
        Launcher launcher = (Launcher) target;
        Uri uri = (Uri) arg;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        launcher.getClass();
        // Handled off the UI thread, so the confirm callback returns without waiting.
        ThreadUtils.runInBackground(new IndexedTask(launcher, 12, uri));
    }
}
