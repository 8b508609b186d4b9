/*
 * Lazily opens the adfilter shared preferences once and reports whether filtering is on, which is
 * forced off on x86_64 devices.
 */
package app.adblock;

import android.content.SharedPreferences;
import android.os.Build;

import com.alvaza.browser.CandyApplication;

public final class AdFilterPrefs {
    public static SharedPreferences prefs;

    public AdFilterPrefs() {
        getPrefs();
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = CandyApplication.instance.getSharedPreferences("adfilter", 0);
        }
        return prefs;
    }

    /**
     * Any supported ABI equal to x86_64, in any letter case, returns false; an unwritten key also
     * gives false.
     */
    public static boolean isFilterEnabled() {
        getPrefs();
        for (String str : Build.SUPPORTED_ABIS) {
            if ("x86_64".equalsIgnoreCase(str)) {
                return false;
            }
        }
        return prefs.getBoolean("filter_enabled", false);
    }
}
