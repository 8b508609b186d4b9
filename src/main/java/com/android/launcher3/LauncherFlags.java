package com.android.launcher3;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.alvaza.browser.CandyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Central access to the app's SharedPreferences files and a few platform flags.
 */
public final class LauncherFlags {
    public static final String PREFS_NAME = "com.android.launcher3.prefs";
    public static final String MMD_PREFS_NAME = "mmd.prefs";

    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean ATLEAST_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean ATLEAST_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean IS_RUNNING_IN_TEST_HARNESS = ActivityManager.isRunningInTestHarness();
    /**
     * The flag toggler is offered on debug and eng builds only.
     */
    public static final boolean allowFlagToggler = Build.TYPE.toLowerCase(Locale.ROOT).contains("debug")
            || Build.TYPE.toLowerCase(Locale.ROOT).equals("eng");

    private static final Pattern TRIM_PATTERN = Pattern.compile("(^[\\s\\p{javaSpaceChar}]*)|([\\s\\p{javaSpaceChar}]*$)");

    /**
     * The app-wide preferences (launcher, settings, wallpaper, Live2D and MMD state).
     */
    public static SharedPreferences getPrefs() {
        return prefsNamed(PREFS_NAME);
    }

    /**
     * The MMD dance groups and idle motions.
     */
    public static SharedPreferences mmdPrefs() {
        return prefsNamed(MMD_PREFS_NAME);
    }

    public static SharedPreferences prefsNamed(String name) {
        return CandyApplication.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Copies the asset, a SharedPreferences XML file, to the preferences file prefsName unless that
     * file exists. Returns whether the file exists afterwards. Call it before prefsName is opened.
     */
    public static boolean installPrefsFile(Context context, String assetPath, String prefsName) {
        File file = new File(new File(context.getDataDir(), "shared_prefs"), prefsName + ".xml");
        if (file.exists()) {
            return true;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath)) {
            Files.copy(in, file.toPath());
            return true;
        } catch (IOException e) {
            Log.w("LauncherFlags", "installPrefsFile " + assetPath, e);
            file.delete();
            return false;
        }
    }

    /**
     * Stores the list in its toString form, a JSON array when the items print as JSON.
     */
    public static void saveList(SharedPreferences prefs, List<?> list, String key) {
        prefs.edit().putString(key, String.valueOf(list)).apply();
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Trims leading and trailing white space, including non-breaking spaces.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        return TRIM_PATTERN.matcher(s).replaceAll("");
    }
}
