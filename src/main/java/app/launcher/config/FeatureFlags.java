package app.launcher.config;

/**
 * Switches of the home screen's all-apps panel; all are off.
 */
public final class FeatureFlags {

    public static class Flag {
        public final String key;
        public final boolean enabled;

        public Flag(boolean enabled) {
            this(null, enabled);
        }

        public Flag(String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
        }

        public boolean get() {
            return enabled;
        }
    }

    // On: the panel is not reset when it has slid fully down
    public static final Flag ALL_APPS_FLAG = new Flag(false);
    // On: no edge stretch when all-apps is pulled past its end
    public static final Flag STRETCH_FLAG = new Flag(false);
}
