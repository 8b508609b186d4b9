package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.browser.launcher3.CellLayout;

/**
 * The home screen's dock: its icons in one row, or in one column when transposed (landscape),
 * shown under every page. An item's cellX is its slot.
 */
public class Hotseat extends CellLayout {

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

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = -101;
        activity.grid.hotseatColumns = LauncherFlags.getPrefs().getInt("hotseat_column", activity.grid.hotseatColumns);
        setGridSize(activity.grid.hotseatColumns, 1);
    }
}
