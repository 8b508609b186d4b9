/*
 * Loads the README page through the running Launcher's openUrl, then finishes the settings
 * activity; when no Launcher instance exists the click is ignored.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class ReadmeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // 若Launcher实例不存在直接返回
        if (Launcher.instance == null) {
            return;
        }
        // 打开README文档
        Launcher.instance.openUrl("https://gitee.com/example-user/example-app/blob/master/README.md");
        SettingsActivity.finishInstance();
    }
}
