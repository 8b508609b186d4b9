/*
 * Caps a value from folderGridSeek at SettingsActivity.maxFolderColumns and stores the square of
 * an accepted value as folderMaxCells.
 */
package com.alvaza.browser.launcher3.settings;

import androidx.preference.Preference;

import com.dahai.browser.R;

import app.files.ToastUtils;

public final class VipLimitedSquareChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public VipLimitedSquareChangeListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int val = ((Integer) newValue);
         if (val > SettingsActivity.maxFolderColumns) {
            // VIP限制：恢复为允许的最大值
            settingsFragment.folderGridSeek.setProgress(SettingsActivity.maxFolderColumns, true);
            ToastUtils.showThrottledResourceToast(R.string.vip_pay_tip);
            return false;
        }
        // Example: a value of 4 gives 16 cells; values above the limit never reach this line,
        // because the seek bar is reset and false is returned.
        SettingsActivity.folderMaxCells = val * val;
        SettingsActivity.needsProfileReload = true;
        return true;
    }

}
