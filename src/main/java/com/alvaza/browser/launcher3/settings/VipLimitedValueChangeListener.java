package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.dahai.browser.R;

import java.io.Serializable;

import app.files.AppHelper;

public final class VipLimitedValueChangeListener implements Preference.d_2 {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public VipLimitedValueChangeListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }
    @Override
    public final boolean b(Preference preference, Serializable newValue) {
        // newValue must be an Integer, or the cast throws.
        int val = ((Integer) newValue);
         // Values above defaultGridIconSize are refused: the row seek bar is set back to it and a
         // throttled tip appears.
         if (val > SettingsActivity.defaultGridIconSize) {
            // VIP限制：恢复为允许的最大值
            settingsFragment.workspaceRowSeek.F(SettingsActivity.defaultGridIconSize, true);
            AppHelper.showThrottledResourceToast(R.string.vip_pay_tip);
            return false;
        }
        // Accepted values become the row count and mark the profile for reload.
        SettingsActivity.defaultGridRows = val;
        SettingsActivity.needsProfileReload = true;
        return true;
    }
}
