/*
 * Tracks one widget being added from a container view whose tag holds its UrlUtils item. For a
 * provider that can configure, onStart only stores the bind options. Otherwise it posts a
 * WidgetBindTask, which allocates and binds an id and then posts WidgetHostViewTask to create the
 * host view. appWidgetId and info.boundWidget carry state between those tasks, and onEnd cancels
 * pending posts and releases whichever id or view exists at that point.
 */
package app.sort;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import events.WidgetCallbacks;
import events.WidgetUpdateInfo;

/**
 * Holds a pending widget while its id is bound and its host view is created.
 */
public final class PendingWidgetHolder implements WidgetCallbacks.Listener {

    public Launcher launcher;
    public Handler handler;
    public final UrlUtils info;
    public final View container;
    public WidgetHostViewTask addViewTask = null;
    public WidgetBindTask bindTask = null;
    // serve as a flag + hold the id to be deleted
    public int appWidgetId = -1;

    public PendingWidgetHolder(
            View container,
            Launcher launcher) {
        this.launcher = launcher;
        // A no-argument Handler uses the current thread's looper, so construct this on a looper
        // thread; both tasks run there.
        this.handler = new Handler();
        this.container = container;
        // The container's tag must already be a UrlUtils, or construction throws
        // ClassCastException.
        this.info =
                (UrlUtils) container.getTag();
    }

    @Override
    public void onStart(com.android.launcher3.v_2.a_2 context,
                         WidgetUpdateInfo update) {
        ErrorTask item = info.provider;
        // Custom widgets skip binding entirely, and no tasks are created.
        if (item.isCustomWidget()) return;
        Bundle options =
                androidx.activity.n_2.B(
                        launcher,
                        info.componentName,
                        info.spanX,
                        info.spanY);

                // A provider that can configure only keeps its options for later, and no id is
                // allocated here.
                if (info.getWidgetProviderInfo().canConfigure()) {
                    info.bindOptions = options;
                } else {
                    WidgetBindTask runnable = new WidgetBindTask(this, item, options);
                    bindTask = runnable;
                    addViewTask = new WidgetHostViewTask(this, item);
                    // Binding runs on a later pass of the handler, not inside onStart.
                    handler.post(runnable);
                }
    }

    @Override
    public void onEnd(){
        // Listener and posted tasks are removed first, so no task allocates an id or adds a view
        // after cleanup.
        launcher.widgetCallbacks.removeListener(this);
        handler.removeCallbacks(bindTask);
        handler.removeCallbacks(addViewTask);
        // An id that was allocated but not yet given to a view is deleted here.
        if (appWidgetId != -1) {
            launcher.appWidgetHost.deleteAppWidgetId(appWidgetId);
            appWidgetId = -1;
        }
        // A created view is removed from the drag layer, and the id it now owns is deleted.
        if (info.boundWidget != null) {
            launcher.dragLayer.removeView(info.boundWidget);
            launcher.appWidgetHost.deleteAppWidgetId(
                    info.boundWidget.getAppWidgetId());
            info.boundWidget = null;
        }
    }
}
