/*
 * Copies the right slash-down gesture preference's checked state into
 * SettingsActivity.gestureDefaultC each time the preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

public final class SettingsFlagIListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SettingsFlagIListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        SettingsActivity.gestureDefaultC = settingsFragment.gestureRightSlashDownPref.isChecked();
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }
}
