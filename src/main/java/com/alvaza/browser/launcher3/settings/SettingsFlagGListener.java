/*
 * Copies the left slash-down gesture preference's checked state into
 * SettingsActivity.gestureDefaultA each time the preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

public final class SettingsFlagGListener implements Preference.OnPreferenceClickListener{
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SettingsFlagGListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        SettingsActivity.gestureDefaultA = settingsFragment.gestureLeftSlashDownPref.isChecked();
        // Returning false does not consume the click, so the preference's default handling
        // continues.
        return false;
    }
}
