package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import app.allapps.menu.AllAppsTransitionController;

public final class FirstPairToggleListener implements Preference.OnPreferenceClickListener{
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public FirstPairToggleListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }
    @Override
    public final boolean onPreferenceClick(Preference unused) {
        // Left takes the opposite of right's P, and both is always cleared.
        if (settingsFragment.gestureRightRadio.P) {
            settingsFragment.gestureLeftRadio.F(false);
        } else {
            settingsFragment.gestureLeftRadio.F(true);
        }
        settingsFragment.gestureBothRadio.F(false);
        // Read after the updates above, so the static fields hold the new values.
        AllAppsTransitionController.webGestureLeft = settingsFragment.gestureLeftRadio.P;
        AllAppsTransitionController.webGestureBoth = settingsFragment.gestureBothRadio.P;
        return false;
    }
}
