package com.android.launcher3;

/**
 * The grid sizes a home screen lays out with; the hotseat keeps its column count here.
 */
public class DeviceGrid {
    public int hotseatColumns = 6;
}
