/*
 * Lazily loads the sellador_enabled flag from the private "sellador" preferences, defaulting to
 * false, and caches both the preferences and the flag in static fields, so later calls skip
 * storage.
 */
package app.sellador;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.browser.CandyApplication;

public final class SelladorPrefs {

    public static SharedPreferences prefs = null;
    public static Boolean enabled = null;

    public static boolean isEnabled() {
        if (prefs == null) {
            prefs = CandyApplication.instance.getSharedPreferences("sellador", Context.MODE_PRIVATE);
        }

        if (enabled == null) {
            enabled = prefs.getBoolean("sellador_enabled", false);
        }
        return enabled;
    }
}
