/*
 * Parcelable wrapper around an AppWidgetProviderInfo that decides whether a widget needs its
 * configuration screen, and can start that screen. Parceling writes only the wrapped info, and the
 * Parcel constructor rebuilds it through AppWidgetProviderInfo.CREATOR. After a round trip,
 * providerInfo is therefore a plain AppWidgetProviderInfo rather than an ErrorTask.
 */
package app.sort;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.browser.launcher3.Launcher;

import iconpack.IconPackConfig;
import widget.WidgetLaunchHelper;

public class WidgetProviderInfo implements Parcelable {

    public static final Creator<WidgetProviderInfo> CREATOR =
            new Creator<WidgetProviderInfo>() {
                @Override
                public WidgetProviderInfo createFromParcel(Parcel source) {
                    return new WidgetProviderInfo(source);
                }

                @Override
                public WidgetProviderInfo[] newArray(int size) {
                    return new WidgetProviderInfo[size];
                }
            };

    /**
     * Identifies the provider for this widget.
     */
    public final AppWidgetProviderInfo providerInfo;

    public WidgetProviderInfo(ErrorTask info) {
        providerInfo = info;
    }

    public boolean canConfigure() {
        // widgetFeatures exists from API 28. Older versions count as having no features, so any
        // configure activity is then required.
        int widgetFeatures = (Build.VERSION.SDK_INT >= 28) ? providerInfo.widgetFeatures : 0;
        // Configuration is skipped only when both the optional and reconfigurable flags are set.
        // With only OPTIONAL set, a non-null configure still returns true.
        boolean widgetPadding =
                (widgetFeatures & AppWidgetProviderInfo.WIDGET_FEATURE_CONFIGURATION_OPTIONAL) != 0
                        && (widgetFeatures & AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE) != 0;
        return providerInfo.configure != null && !widgetPadding;
    }

    public boolean launchConfigure(Launcher launcher, int widgetId, IconPackConfig host, int i) {
        // Returns false without touching launcher state when configuration is not needed.
        if (!canConfigure()) {
            return false;
        }
        launcher.pendingRequest = WidgetLaunchHelper.forWidget(widgetId, this, host);
        launcher.appWidgetHost.startConfigActivity(launcher, widgetId, i);
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        providerInfo.writeToParcel(out, flags);
    }

    public WidgetProviderInfo(Parcel in) {
        // Must read exactly what writeToParcel wrote, which is the provider info and nothing else.
        providerInfo = AppWidgetProviderInfo.CREATOR.createFromParcel(in);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
