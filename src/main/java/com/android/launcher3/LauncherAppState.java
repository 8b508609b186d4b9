package com.android.launcher3;

import android.content.Context;

/**
 * The home screen's shared state: the grid profile in use.
 */
public class LauncherAppState {

    public static InvariantDeviceProfile getInvariantProfile(Context context) {
        return InvariantDeviceProfile.INSTANCE.get(context);
    }
}
