package app.sort;

import android.appwidget.AppWidgetProviderInfo;

import com.alvaza.browser.launcher3.Launcher;
import com.android.launcher3.InvariantDeviceProfile;

/**
 * A widget's provider info with its size on the home screen's grid: spanX by spanY cells, at
 * least minSpanX by minSpanY when resized, and the grid (profileKey) they were worked out for.
 * widgetType tells the browser's own widgets apart (SearchWidgetManager).
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;
    public int widgetType;
    public String profileKey;

    /**
     * The spans that the minimum sizes (in pixels) take in cells of this screen's grid, the
     * screen's width and height shared evenly among its columns and rows, at most the whole grid.
     */
    public void initSpans(Launcher launcher, InvariantDeviceProfile idp) {
        int cellWidth = Math.max(1, launcher.deviceProfile.widthPx / idp.a);
        int cellHeight = Math.max(1, launcher.deviceProfile.heightPx / idp.b);
        spanX = Math.min(idp.a, Math.max(1, (minWidth + cellWidth - 1) / cellWidth));
        spanY = Math.min(idp.b, Math.max(1, (minHeight + cellHeight - 1) / cellHeight));
        minSpanX = Math.min(spanX, Math.max(1, (minResizeWidth + cellWidth - 1) / cellWidth));
        minSpanY = Math.min(spanY, Math.max(1, (minResizeHeight + cellHeight - 1) / cellHeight));
    }
}
