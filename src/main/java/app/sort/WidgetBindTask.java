/*
 * Runs on the holder's handler. The freshly allocated id is stored on the holder before binding,
 * so cleanup can find it whether binding succeeds, fails or is cancelled.
 */
package app.sort;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

/**
 * Allocates a widget id for the pending item, binds it and then posts the view task.
 */
public final class WidgetBindTask implements Runnable {

    public final ErrorTask item;
    public final PendingWidgetHolder holder;
    public final Bundle options;

    public WidgetBindTask(PendingWidgetHolder holder, ErrorTask item, Bundle options) {
        this.holder = holder;
        this.item = item;
        this.options = options;
    }

    @Override
    public final void run() {
        AppWidgetManager widgetManager;
        // Recording the id first lets PendingWidgetHolder.onEnd delete it even if the view task
        // never runs.
        holder.appWidgetId = holder.launcher.appWidgetHost.allocateAppWidgetId();
        widgetManager = AppWidgetManager.getInstance(this.holder.launcher);
        int appWidgetId = this.holder.appWidgetId;
        ErrorTask providerInfo = this.item;
        Bundle options = this.options;

        // Same rule as WidgetManagerHelper.bindWidgetId. For example, id 42 with customType 0 asks
        // the system, while customType 1 or an id of -100 or lower counts as bound without asking.
        boolean bindWidgetIdIfAllowedresult =
                appWidgetId > -100
                        && (!(providerInfo instanceof ErrorTask)
                        || providerInfo.customType <= 0)
                        ? widgetManager.bindAppWidgetIdIfAllowed(
                        appWidgetId,
                        providerInfo.getProfile(),
                        providerInfo.provider,
                        options)
                        : true;
        // On refusal the view task is not posted, and appWidgetId stays set so that onEnd deletes
        // it.
        if (bindWidgetIdIfAllowedresult) {
            this.holder.handler.post(this.holder.addViewTask);
        }
    }
}
