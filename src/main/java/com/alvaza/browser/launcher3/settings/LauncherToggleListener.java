/*
 * Passes the Live2D wallpaper preference's checked state to the running Launcher when the
 * preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.alvaza.browser.launcher3.Launcher;

public final class LauncherToggleListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public LauncherToggleListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        boolean b = settingsFragment.live2dWallpaperPref.isChecked();
        // 应用Live2D壁纸设置
        if (Launcher.instance != null) {
            // With no Launcher instance the value is not applied anywhere, yet the click is still
            // reported as handled.
            Launcher.instance.setLive2dWallpaperEnabled(b);
        }
        // Returning true consumes the click and stops the preference's default handling.
        return true;
    }
}
