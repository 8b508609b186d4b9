/*
 * Holds the device's processor count, read once at class load.
 */
package app.dispatch;

/**
 * System values read once.
 */
public final class SystemPropsHolder {
    public static final int CACHED_VALUE = Runtime.getRuntime().availableProcessors();

    private SystemPropsHolder() {
    }
}
