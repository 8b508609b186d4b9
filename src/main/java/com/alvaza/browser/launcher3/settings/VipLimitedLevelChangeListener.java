/*
 * Caps a value from workspaceColumnSeek at SettingsActivity.defaultIconSizeB, stores an accepted
 * value in defaultColumnsB and asks for a profile reload.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.dahai.browser.R;

import app.files.ToastUtils;

public final class VipLimitedLevelChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public VipLimitedLevelChangeListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int val = ((Integer) newValue);
         // The check is strict: a value equal to the limit is accepted, while one above it resets
         // the seek bar to the limit and returns false so the new value is not kept.
         if (val > SettingsActivity.defaultIconSizeB) {
            // VIP限制：恢复为允许的最大值
            settingsFragment.workspaceColumnSeek.setValue(SettingsActivity.defaultIconSizeB);
            ToastUtils.showThrottledResourceToast(R.string.vip_pay_tip);
            return false;
        }
        SettingsActivity.defaultColumnsB = val;
        SettingsActivity.needsProfileReload = true;
        return true;
    }
}
