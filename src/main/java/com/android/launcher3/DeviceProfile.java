package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size the home screen lays out for.
 */
public class DeviceProfile {

    /**
     * Told when the profile changes, e.g. on rotation.
     */
    public interface OnDeviceProfileChangeListener {
        void onDeviceProfileChanged(DeviceProfile deviceProfile);
    }

    public final int widthPx;
    public final int heightPx;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
    }

    // In landscape the bars run vertically along the side
    public boolean isVerticalBarLayout() {
        return widthPx > heightPx;
    }
}
