package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.browser.launcher3.Launcher;

/**
 * The home screen grid: the device's default grid (rows, columns, hotseat size, icon size) and
 * the grid in use, which the settings screen's seek bars change in the launcher prefs: columns,
 * rows, icon size (dp) and the columns of an open folder.
 */
public class InvariantDeviceProfile {

    /**
     * The one profile, created and read from the prefs on first use.
     */
    public static final Holder INSTANCE = new Holder();

    public static final class Holder {
        public InvariantDeviceProfile profile;

        public synchronized InvariantDeviceProfile get(Context context) {
            if (profile == null) {
                profile = new InvariantDeviceProfile();
                profile.read();
            }
            return profile;
        }
    }

    public static final class GridOption {
        public int rows = 7;
        public int columns = 5;
        public int hotseatCount = 6;
    }

    public static final class GridProfile {
        public final GridOption option = new GridOption();
        public float iconSize = 36f;
    }

    public static final class DisplayProfile {
        public boolean rotationAlwaysAllowed;
    }

    public final GridProfile gridProfile = new GridProfile();
    public final DisplayProfile displayProfile = new DisplayProfile();

    /**
     * The grid in use: a columns, b rows.
     */
    public int a;
    public int b;
    public int iconSizeDp;
    public int numFolderColumns;
    // Names the grid in use ("5x7": columns by rows), which widget sizes are worked out for
    public String profileKey;

    public GridProfile getGridProfile(Context context) {
        return gridProfile;
    }

    /**
     * Rotation is always allowed on large screens (600dp and wider), as on tablets.
     */
    public DisplayProfile getDisplayProfile(Context context) {
        displayProfile.rotationAlwaysAllowed = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        return displayProfile;
    }

    /**
     * Reads the grid in use again from the prefs, the default grid where none is saved, and lays
     * the desktop out on it.
     */
    public void refresh(Context context) {
        read();
        Launcher launcher = Launcher.instance;
        if (launcher != null && launcher.workspace != null) {
            launcher.workspace.onGridChanged();
        }
    }

    private void read() {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        a = prefs.getInt("workspace_grid_column", gridProfile.option.columns);
        b = prefs.getInt("workspace_grid_row", gridProfile.option.rows);
        iconSizeDp = prefs.getInt("workspace_icon_size", Math.round(gridProfile.iconSize));
        numFolderColumns = prefs.getInt("folder_row_column_per_page", 3);
        profileKey = a + "x" + b;
    }
}
