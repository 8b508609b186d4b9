/*
 * Second step after WidgetBindTask. It creates a host view for the bound id, keeps it hidden,
 * sizes it from the workspace estimate, adds it to the drag layer and records it on the pending
 * item.
 */
package app.sort;

import android.appwidget.AppWidgetHostView;
import android.view.View;

import com.android.launcher3.views.BaseDragLayer;
import com.alvaza.browser.launcher3.Launcher;

/**
 *  spawns a view for the item
 */
public final class WidgetHostViewTask implements Runnable {

    public final PendingWidgetHolder holder;
    public final ErrorTask item;

    public WidgetHostViewTask(PendingWidgetHolder holder, ErrorTask pendingItem) {
        this.holder = holder;
        this.item = pendingItem;
    }

    @Override
    public final void run() {
        // -1 means no id was allocated, or it was already released, so no view is created.
        if (holder.appWidgetId == -1) return;
        int[] spanXY;
        Launcher launcher = holder.launcher;

        AppWidgetHostView view_ =
                        launcher.appWidgetHost.createView(launcher,
                                (int) holder.appWidgetId,
                                item);

        // keep the created view on the pending item
        holder.info.boundWidget = view_ ;
        // The id now belongs to the view. Clearing it stops onEnd from deleting the same id twice,
        // because onEnd releases the view's id separately.
        holder.appWidgetId = -1;

        // the view starts hidden
        view_.setVisibility(View.INVISIBLE);
        // The two entries become the layout width and height of the hidden view.
        spanXY = launcher.workspace.estimateItemSize(
                holder.info);
        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(spanXY[0], spanXY[1]);
        lp.c = 0;
        lp.b = 0;
        lp.d = true;
        view_.setLayoutParams(lp);
        launcher.dragLayer.addView(view_);

        // tag the container with the pending item
        holder.container.setTag(
              holder.info);
    }
}
