/*
 * Opens the privacy policy document through the running Launcher's openUrl, then finishes the
 * settings activity; nothing happens when no Launcher instance exists.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
// 若Launcher实例不存在直接返回
        if (Launcher.instance == null) {
            return;
        }
        // 打开隐私政策文档
        Launcher.instance.openUrl("https://www.app.example/static/doc/privacy.html");
        SettingsActivity.finishInstance();
    }
}
