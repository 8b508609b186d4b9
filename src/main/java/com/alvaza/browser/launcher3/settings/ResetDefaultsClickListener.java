/*
 * Puts the settings fragment's workspace and hotseat bars back to the defaults SettingsActivity
 * last read from the grid profile, and flags the device profile and hotseat for rebuilding, which
 * SettingsActivity.onBackPressed carries out when settings is left.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import browser.trial.UserStatus;

public final class ResetDefaultsClickListener implements View.OnClickListener{
       public final SettingsActivity.LauncherSettingsFragment fragment;

       public ResetDefaultsClickListener(SettingsActivity.LauncherSettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {

            // SeekBarPreference.setValue stores a value without calling the bars' change
            // listeners, so the refresh flags those listeners would set are raised here directly.
            SettingsActivity.needsProfileReload = true;
            SettingsActivity.needsHotseatRefresh =  true;
            fragment.workspaceRowSeek.setValue(SettingsActivity.defaultWorkspaceRows);
            fragment.workspaceColumnSeek.setValue(SettingsActivity.defaultWorkspaceColumns);
            fragment.workspaceIconSizeSeek.setValue(SettingsActivity.defaultWorkspaceIconSize);
            fragment.hotseatColumnSeek.setValue(SettingsActivity.defaultHotseatColumns);
            // 文件夹网格列数恢复默认
            fragment.folderGridSeek.setProgress(
                    UserStatus.isActive()?6:3,
                    true);
        }
    }
