/*
 * Keeps the three gesture radio items consistent when the third one is clicked, and publishes the
 * resulting left and both states to AllAppsTransitionController's static fields.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import app.allapps.menu.AllAppsTransitionController;

public final class ThirdPairToggleListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public ThirdPairToggleListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        // Left takes the opposite of both's checked state, and right is always cleared.
        if (settingsFragment.gestureBothRadio.checked) {
            // 取消左侧选中
            settingsFragment.gestureLeftRadio.setChecked2(false);
        } else {
            // 选中左侧
            settingsFragment.gestureLeftRadio.setChecked2(true);
        }
        // 取消右侧选中
        settingsFragment.gestureRightRadio.setChecked2(false);
        // 更新选择状态字段
        AllAppsTransitionController.webGestureLeft = settingsFragment.gestureLeftRadio.checked;
        // Example: with both checked, left and right become false, so webGestureLeft is false and
        // webGestureBoth is true; with both unchecked, left becomes true.
        AllAppsTransitionController.webGestureBoth = settingsFragment.gestureBothRadio.checked;
        // Returning false leaves the click unconsumed.
        return false;
    }
}
