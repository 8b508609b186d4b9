/*
 * Describes a widget choice keyed by component and user. It is built either from a WidgetSource
 * with a fixed 1 by 1 span, or from a WidgetProviderInfo whose span is capped by the device
 * profile. Exactly one of info and provider is set.
 */
package app.launcher2;

import android.content.pm.PackageManager;

import com.android.launcher3.InvariantDeviceProfile;

import compat.WidgetSource;
import custom.CustomWidgetSource;
import icons.IconStore;
import utils.ComponentUserKey;
import widgets.WidgetProviderInfo;

public final class WidgetItem extends ComponentUserKey {

    public final String title;
    public final WidgetProviderInfo info;
    public final WidgetSource provider; public final int spanX;
    public final int spanY;
    public WidgetItem(WidgetSource widgetInfo, IconStore dataStore, PackageManager pm) {
        super(widgetInfo.component, widgetInfo.user);
        // Custom sources use their own trimmed label, and other sources take their label from the
        // IconStore.
        this.title = widgetInfo instanceof CustomWidgetSource ? com.android.launcher3.LauncherFlags.trim(widgetInfo.getLabel(pm)) : dataStore.getLabel(widgetInfo);
        this.info = null;
        this.provider = widgetInfo;
        this.spanX = 1;
        this.spanY = 1;
    }

    public WidgetItem(WidgetProviderInfo widgetInfo, InvariantDeviceProfile deviceProfile, IconStore dataStore) {
        // Only kind 0 providers carry a user and an IconStore label; other kinds have a null user
        // and use the info's own label.
        super(widgetInfo.provider, widgetInfo.kind == 0 ? widgetInfo.getProfile() : null);
        this.title = widgetInfo.kind == 0 ? dataStore.getLabel(widgetInfo) : widgetInfo.label;
        this.info = widgetInfo;
        this.provider = null;
        // Spans are capped by the profile's b and a values; for example, a spanY of 5 with a b of
        // 4 becomes 4.
        this.spanY = Math.min(widgetInfo.spanY, deviceProfile.b);
        this.spanX = Math.min(widgetInfo.spanX, deviceProfile.a);
    }

}
