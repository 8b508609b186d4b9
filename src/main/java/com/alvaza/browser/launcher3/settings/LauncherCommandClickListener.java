/*
 * Asks the running Launcher to show its screen navigation settings, then finishes the settings
 * activity; with no Launcher instance the click does nothing.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class LauncherCommandClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
// 若Launcher实例不存在直接返回
        if (Launcher.instance == null) {
            return;
        }
        Launcher.instance.showScreenNavSettings();
        SettingsActivity.finishInstance();
    }
}
