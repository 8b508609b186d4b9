/*
 * Pairs a launcher state with an app list as a model callback; both fields start as null.
 */
package app.launcher2;

public final class WidgetCallback implements o2.ModelCallback {
    public com.android.launcher3.LauncherAppState launcher;
    public AllAppsList widgetInfo;

    public WidgetCallback() {
    }
}
