/*
 * Caps the hotseat column value at SettingsActivity.defaultColumnsC; a larger value is pushed back
 * onto hotseatColumnSeek and rejected with a throttled toast.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.dahai.browser.R;

import app.files.ToastUtils;

public final class VipLimitedFlagChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public VipLimitedFlagChangeListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be an Integer, or the cast throws.
        int val = ((Integer) newValue);
        if (val > SettingsActivity.defaultColumnsC) {
            // VIP限制：恢复为允许的最大值
            settingsFragment.hotseatColumnSeek.setValue(SettingsActivity.defaultColumnsC);
            ToastUtils.showThrottledResourceToast(R.string.vip_pay_tip);
            return false;
        }
        // Example: with a limit of 5, choosing 5 passes and only sets needsHotseatRefresh;
        // returning true lets the preference keep the new value.
        SettingsActivity.needsHotseatRefresh = true;
        return true;
    }
}
