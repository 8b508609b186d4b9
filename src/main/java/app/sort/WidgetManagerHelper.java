/*
 * Thin wrapper over AppWidgetManager for binding ids and looking up providers, returning ErrorTask
 * instances. findProvider narrows the query to one package and user before matching the exact
 * component. getInstalledProviders with a null query instead gathers providers from every user
 * profile.
 */
package app.sort;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import user.UserProfiles;
import widget.WidgetProviderQuery;

import app.launcher2.MultiFunction;

public final class WidgetManagerHelper {
    public final AppWidgetManager manager;
    public final Context context;

    public WidgetManagerHelper(Context context) {
        this.context = context;
        manager = AppWidgetManager.getInstance(context);
    }

    /**
     * Ids of -100 or lower, and ErrorTask providers with customType above 0, are treated as bound
     * without asking the system. For example, id 7 with a plain provider returns the system's
     * answer, while id -100 returns true.
     */
    public final boolean bindWidgetId(int i, AppWidgetProviderInfo info, Bundle bundle) {
        if (i > -100) {
            if (!(info instanceof ErrorTask) || ((ErrorTask) info).customType <= 0) {
                return this.manager.bindAppWidgetIdIfAllowed(i, info.getProfile(), info.provider, bundle);
            }
            return true;
        }
        return true;
    }

    /**
     * The first installed provider of that package and user whose component equals componentName
     * is returned, or null if none does.
     */
    public final ErrorTask findProvider(ComponentName componentName, UserHandle userHandle) {
        String packageName = componentName.getPackageName();
        WidgetProviderQuery query = new WidgetProviderQuery(packageName, userHandle);
        for (AppWidgetProviderInfo info : getInstalledProviders(query)) {
            if (info.provider.equals(componentName)) {
                return ErrorTask.fromProviderInfo(context, info);
            }
        }
        return null;
    }

    /**
     * getInstalledProvidersForPackage requires API 26.
     */
    @TargetApi(26)
    public final List<AppWidgetProviderInfo> getInstalledProviders(WidgetProviderQuery widgetProviderQuery) {
        if (widgetProviderQuery == null) {
            Context context = this.context;
            AppWidgetManager appWidgetManager = (AppWidgetManager) context.getSystemService(AppWidgetManager.class);
            Collection collection = new ArrayList<>(0);

            // Providers from every profile listed by UserProfiles are flattened into one list.
            return (List) Stream.concat(UserProfiles.INSTANCE.get(context).getUserProfiles().stream().flatMap(new MultiFunction(2, appWidgetManager)), collection.stream()).collect(Collectors.toList());
        }
        // A non-null query limits the results to its package and user.
        return this.manager.getInstalledProvidersForPackage(widgetProviderQuery.packageName, widgetProviderQuery.user);
    }

    public final ErrorTask getWidgetInfo(int widgetId) {
        AppWidgetProviderInfo info = this.manager.getAppWidgetInfo(widgetId);
        // Null when the system has no provider info for the id, such as an id that was never
        // bound.
        return info == null ? null : ErrorTask.fromProviderInfo(this.context, info);
    }
}
