/*
 * Copies the left slash-up gesture preference's checked state into
 * SettingsActivity.gestureDefaultD each time the preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

public final class SettingsFlagJListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SettingsFlagJListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        SettingsActivity.gestureDefaultD = settingsFragment.gestureLeftSlashUpPref.isChecked();
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }
}
