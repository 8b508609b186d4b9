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

            // Both flags are set so the next back press reloads the profile and resizes the
            // hotseat.
            SettingsActivity.needsProfileReload = true;
            SettingsActivity.needsHotseatRefresh =  true;
            fragment.workspaceRowSeek.F(SettingsActivity.defaultWorkspaceRows,true);
            fragment.workspaceColumnSeek.F(SettingsActivity.defaultWorkspaceColumns,true);
            fragment.workspaceIconSizeSeek.F(SettingsActivity.defaultWorkspaceIconSize,true);
            fragment.hotseatColumnSeek.F(SettingsActivity.defaultHotseatColumns,true);
            // 文件夹网格列数恢复默认
            fragment.folderGridSeek.F(
                    UserStatus.isActive()?6:3,
                    true);
        }
    }
