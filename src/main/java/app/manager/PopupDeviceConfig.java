package app.manager;

import android.os.Build;

import java.util.Locale;

/**
 * The maker of this device, for popup window work-arounds that only some makers' systems need.
 * NAMES lists the makers that need one (PopupDialog checks the vivo Y/V models on Android 8).
 */
public final class PopupDeviceConfig {
    public static final String[] NAMES = {"vivo"};
    static PopupDeviceConfig instance;
    public final String name;

    PopupDeviceConfig(String name) {
        this.name = name;
    }

    public static synchronized PopupDeviceConfig getInstance() {
        if (instance == null) {
            instance = new PopupDeviceConfig(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        }
        return instance;
    }
}
