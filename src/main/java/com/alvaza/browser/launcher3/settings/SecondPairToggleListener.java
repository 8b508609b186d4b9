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
        // Right takes the opposite of left's P, and both is always cleared.
        if (settingsFragment.gestureLeftRadio.P) {
            // 取消右侧选中
            settingsFragment.gestureRightRadio.F(false);
        } else {
            // 选中右侧
            settingsFragment.gestureRightRadio.F(true);
        }
        // 取消中间选中
        settingsFragment.gestureBothRadio.F(false);
        // 更新选择状态字段
        AllAppsTransitionController.webGestureLeft = settingsFragment.gestureLeftRadio.P;
        // No static field is written for the right radio; only left and both are published.
        AllAppsTransitionController.webGestureBoth = settingsFragment.gestureBothRadio.P;

        return false;
    }
}
