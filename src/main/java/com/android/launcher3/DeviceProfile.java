package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The screen size the home screen lays out for, and the sizes of its parts that the states read:
 * the bar of drop targets over the pages, the space kept free under the pages while an item is
 * dragged (the hotseat's), and how far the pages shrink then.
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
    public final float workspaceSpringLoadShrinkFactor = 0.8f;
    public final Rect workspacePadding = new Rect();
    public final int workspaceSpringLoadedBottomSpace;
    public final int dropTargetBarSizePx;
    // Whether the space under the pages is the profile's own (G0) rather than the window's bottom inset
    public boolean F0;
    public int G0;
    // The apps page's grid: its columns and the height of a row of icons with their titles
    public final int allAppsColumns = 4;
    public final int allAppsCellHeight;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
        dropTargetBarSizePx = Math.round(48 * metrics.density);
        workspaceSpringLoadedBottomSpace = Math.round(80 * metrics.density);
        allAppsCellHeight = Math.round(96 * metrics.density);
    }

    // In landscape the bars run vertically along the side
    public boolean isVerticalBarLayout() {
        return widthPx > heightPx;
    }
}
