/*
 * Keeps the three gesture radio items consistent when the first one is clicked, then copies the
 * left and both states into static fields on AllAppsTransitionController.
 */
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
        // Left takes the opposite of right's checked state, and both is always cleared.
        if (settingsFragment.gestureRightRadio.checked) {
            // Example: with right checked, left and both become false, so webGestureLeft and
            // webGestureBoth both become false; with right unchecked, left becomes true.
            settingsFragment.gestureLeftRadio.setChecked2(false);
        } else {
            settingsFragment.gestureLeftRadio.setChecked2(true);
        }
        settingsFragment.gestureBothRadio.setChecked2(false);
        // Both fields read checked after the setChecked2 calls, so they get the updated states.
        AllAppsTransitionController.webGestureLeft = settingsFragment.gestureLeftRadio.checked;
        AllAppsTransitionController.webGestureBoth = settingsFragment.gestureBothRadio.checked;
        // Returning false lets the preference's normal click handling continue.
        return false;
    }
}
