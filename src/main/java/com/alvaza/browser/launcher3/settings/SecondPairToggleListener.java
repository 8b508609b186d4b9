/*
 * Keeps the three gesture radio items consistent when the second one is clicked, and publishes the
 * resulting left and both states to AllAppsTransitionController's static fields.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import app.allapps.menu.AllAppsTransitionController;

public final class SecondPairToggleListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public SecondPairToggleListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference unused) {
        // Right takes the opposite of left's checked state, and both is always cleared.
        if (settingsFragment.gestureLeftRadio.checked) {
            // 取消右侧选中
            settingsFragment.gestureRightRadio.setChecked2(false);
        } else {
            // 选中右侧
            settingsFragment.gestureRightRadio.setChecked2(true);
        }
        // 取消中间选中
        settingsFragment.gestureBothRadio.setChecked2(false);
        // 更新选择状态字段
        AllAppsTransitionController.webGestureLeft = settingsFragment.gestureLeftRadio.checked;
        // Only the left and both states are published; right's new state stays on the radio item.
        AllAppsTransitionController.webGestureBoth = settingsFragment.gestureBothRadio.checked;

        // Example: with left unchecked, right becomes true and both false, so webGestureLeft and
        // webGestureBoth are false; returning false leaves the click unconsumed.
        return false;
    }
}
