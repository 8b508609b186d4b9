/*
 * Opens the ADFilterSettingsActivity screen when a view is clicked, using the running Launcher as
 * the intent's context and the settings fragment to start it, then closes the settings activity.
 */
package com.alvaza.browser.launcher3.settings;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;

public final class AdFilterClickListener implements View.OnClickListener {
    public final SettingsActivity.LauncherSettingsFragment settingsFragment;

    public AdFilterClickListener(SettingsActivity.LauncherSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // 若Launcher实例不存在直接返回
        if (Launcher.instance == null)
            return;
        // 启动广告过滤设置界面
        settingsFragment.startActivity(new Intent(Launcher.instance, ADFilterSettingsActivity.class));
        // Runs after startActivity returns, so the new screen is requested before settings is
        // finished.
        SettingsActivity.finishInstance();
    }
}
