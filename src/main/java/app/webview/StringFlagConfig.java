/*
 * A FeatureFlags.Flag built from a key and a boolean value, both passed unchanged to the
 * superclass.
 */
package app.webview;

import app.launcher.config.FeatureFlags;

public final class StringFlagConfig extends FeatureFlags.Flag {
    public StringFlagConfig(String key, boolean value) {
        super(key, value);
    }
}
