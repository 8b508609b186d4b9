/*
 * Copies the horizontal slide gesture preference's checked state into
 * SettingsActivity.gestureDefaultE each time the preference is clicked.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

public final class SettingsFlagKListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SettingsFlagKListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        SettingsActivity.gestureDefaultE = settingsFragment.gestureHorizontalSlidePref.isChecked();
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }
}
