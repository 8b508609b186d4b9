/*
 * Copies the right slash-up gesture preference's checked state into
 * SettingsActivity.gestureDefaultB each time the preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

public final class SettingsFlagHListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SettingsFlagHListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        SettingsActivity.gestureDefaultB = settingsFragment.gestureRightSlashUpPref.isChecked();
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }
}
