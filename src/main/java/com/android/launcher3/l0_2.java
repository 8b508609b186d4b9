package com.android.launcher3;

/**
 * The home screen's app-wide state: the grid profile it lays out with.
 */
public class l0_2 {
    public InvariantDeviceProfile f;
}
