/*
 * Opens the service terms document through the running Launcher's openUrl, then finishes the
 * settings activity; without a Launcher instance nothing happens.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class ServiceTermsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
// 若Launcher实例不存在直接返回
        if (Launcher.instance == null) {
            return;
        }
        // 打开服务条款文档
        Launcher.instance.openUrl("https://www.app.example/static/doc/service.html");
        SettingsActivity.finishInstance();
    }
}
