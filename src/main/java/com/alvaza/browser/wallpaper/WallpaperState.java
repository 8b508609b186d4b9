/*
 * Holds which wallpaper models the desktop shows and round-trips them through the launcher prefs.
 * loadFromPrefs builds a state from scalar keys plus a JSON array of per-page entries, and
 * saveToPrefs writes the same keys back in one edit. Per-page models live in a SparseArray keyed
 * by page index, so each page holds at most one model.
 */
package com.alvaza.browser.wallpaper;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.android.launcher3.LauncherFlags;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The desktop wallpaper choice: one model for all pages (mode 0) or one per page (mode 1).
 * Model types are 2 (Cubism 2), 3 (Cubism 3) and 10 (MMD). Stored in the launcher prefs; the key
 * wallpaper_mode marks that a state was saved.
 */
public final class WallpaperState {
    private static final String KEY_MODE = "wallpaper_mode";
    private static final String KEY_ACTIVE = "wallpaper_active";
    private static final String KEY_SINGLE_TYPE = "wallpaper_single_type";
    private static final String KEY_SINGLE_DIR = "wallpaper_single_dir";
    private static final String KEY_SINGLE_PMX = "wallpaper_single_pmx";
    private static final String KEY_SCREENS = "wallpaper_screens";

    public static final class ScreenModel {
        public final String modelDir;
        public final int screenIndex;
        public final int modelType;
        public final String pmxPath;

        public ScreenModel(String modelDir, int screenIndex, int modelType, String pmxPath) {
            this.modelDir = modelDir;
            this.screenIndex = screenIndex;
            this.modelType = modelType;
            this.pmxPath = pmxPath;
        }
    }

    public int mode;
    public boolean active;
    public int singleType;
    public String singleDir;
    public String singlePmx;
    /**
     * Keyed by ScreenModel.screenIndex; on load a later entry for the same page replaces an
     * earlier one.
     */
    public final SparseArray<ScreenModel> screens = new SparseArray<>();

    public static boolean isLive2dModel(int type) {
        return type == 2 || type == 3;
    }

    public static boolean isMmdModel(int type) {
        return type == 10;
    }

    /**
     * True only for types 2, 3 and 10; any other type, including the 0 an unset pref reads as, is
     * unsupported.
     */
    public static boolean isSupportedModel(int type) {
        return isLive2dModel(type) || isMmdModel(type);
    }

    public static WallpaperState loadFromPrefs() {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        WallpaperState state = new WallpaperState();
        state.mode = prefs.getInt(KEY_MODE, 0);
        state.active = prefs.getBoolean(KEY_ACTIVE, false);
        state.singleType = prefs.getInt(KEY_SINGLE_TYPE, 0);
        state.singleDir = prefs.getString(KEY_SINGLE_DIR, null);
        state.singlePmx = prefs.getString(KEY_SINGLE_PMX, null);
        try {
            // A missing key reads as an empty array, so a first run yields no per-page models.
            // getInt throws when an entry has no screen number, which ends the loop; entries put
            // before it stay.
            JSONArray screens = new JSONArray(prefs.getString(KEY_SCREENS, "[]"));
            for (int i = 0; i < screens.length(); i++) {
                JSONObject o = screens.getJSONObject(i);
                int index = o.getInt("screen");
                // A missing type reads as 0. pmx stays null when absent, which matches saveToPrefs
                // leaving the key out for a null path.
                state.screens.put(index, new ScreenModel(o.optString("dir", null), index, o.optInt("type"),
                        o.has("pmx") ? o.optString("pmx") : null));
            }
        } catch (Exception ignored) {
            // An unreadable list leaves no per-page models.
        }
        return state;
    }

    public void saveToPrefs() {
        JSONArray list = new JSONArray();
        try {
            for (int i = 0; i < screens.size(); i++) {
                ScreenModel s = screens.valueAt(i);
                // JSONObject.put drops a null dir, so it reads back as null. valueAt walks the
                // pages in ascending index order.
                list.put(new JSONObject().put("screen", s.screenIndex).put("dir", s.modelDir)
                        .put("type", s.modelType).putOpt("pmx", s.pmxPath));
            }
        } catch (Exception ignored) {
        }
        // All keys go through one editor, and apply writes them without waiting for the disk.
        LauncherFlags.getPrefs().edit()
                .putInt(KEY_MODE, mode)
                .putBoolean(KEY_ACTIVE, active)
                .putInt(KEY_SINGLE_TYPE, singleType)
                .putString(KEY_SINGLE_DIR, singleDir)
                .putString(KEY_SINGLE_PMX, singlePmx)
                .putString(KEY_SCREENS, list.toString())
                .apply();
    }
}
