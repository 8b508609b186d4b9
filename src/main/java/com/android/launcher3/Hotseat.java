package com.android.launcher3;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The home screen's dock: its icons in one row, or in one column when transposed (landscape).
 */
public class Hotseat extends FrameLayout {

    public static final class IconCounts {
        public int hotseatIcons = 6;
        public int hotseatSlots = 6;
    }

    /**
     * The hotseat's icon count, shared by every hotseat.
     */
    public static final IconCounts sharedProfile = new IconCounts();

    /**
     * Where the hotseat reads its grid from.
     */
    public static final class GridHost {
        public final DeviceGrid grid = new DeviceGrid();

        public DeviceGrid getGrid() {
            return grid;
        }
    }

    public final GridHost activity = new GridHost();
    public boolean transposed;
    public int gridX = 6;
    public int gridY = 1;

    public Hotseat(Context context) {
        super(context);
    }

    public void setGridSize(int x, int y) {
        gridX = x;
        gridY = y;
        requestLayout();
    }
}
