/*
 * Turns widget entries into display labels: both getLabel overloads ask their argument for its
 * label through the one package manager taken from the context at construction.
 */
package icons;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.launcher3.LauncherFlags;

import compat.WidgetSource;
import widgets.WidgetProviderInfo;

/**
 * Labels of the widget list's entries, as the package manager gives them.
 */
public class IconStore {
    public final PackageManager packageManager;

    public IconStore(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public String getLabel(WidgetProviderInfo info) {
        // The raw label is passed through LauncherFlags.trim before it is returned;
        // getLabel(WidgetSource) does the same.
        return LauncherFlags.trim(info.loadLabel(packageManager));
    }

    public String getLabel(WidgetSource source) {
        return LauncherFlags.trim(source.getLabel(packageManager));
    }
}
