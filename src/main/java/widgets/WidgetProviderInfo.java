package widgets;

import android.appwidget.AppWidgetProviderInfo;

/**
 * An app widget provider with its size in grid cells; kind 0 is a system app widget, other kinds
 * are the app's own and carry their own label.
 */
public class WidgetProviderInfo extends AppWidgetProviderInfo {
    public int spanX;
    public int spanY;
    public int kind;
}
