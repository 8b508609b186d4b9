/*
 * Marks an upgrade as pending, starts an upgrade check through UserStatus, then shows a toast
 * saying the check is running.
 */
package com.alvaza.browser.launcher3.settings;

import android.view.View;

import com.dahai.browser.R;

import browser.trial.UserStatus;
import app.files.ToastUtils;

public final class UpgradeCheckClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // The pending flag is set before checkUpgrade runs.
        UserStatus.upgradePending = true;
        UserStatus.checkUpgrade(true, true);
        // 显示检查提示
        ToastUtils.showResourceToast(R.string.checking_upgrade);
    }
}
