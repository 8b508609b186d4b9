/*
 * Copies the fit-full-screen preference's checked state into a static SettingsActivity field on
 * each click and shows a tip toast.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.dahai.browser.R;

import app.files.ToastUtils;

public final class FullScreenGestureClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public FullScreenGestureClickListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.fitFullScreenGesture = settingsFragment.fitFullScreenPref.isChecked();
// 显示提示信息
        ToastUtils.showResourceToast(R.string.fit_full_screen_gesture_tip);
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs.
        return false;
    }
}
