/*
 * Handles the buttons of the privacy-policy popup stored in launcher.privacyPopup; clicks are
 * ignored while that field is null. Confirm records consent and releases the init latch, while
 * decline opens this app's preferences screen; both then dismiss the popup.
 */
package app.launcher.callback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import browser.trial.UserStatus;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

/**
 * 隐私政策弹窗按钮点击监听器
 * 取消按钮打开应用偏好设置页并关闭弹窗，确认按钮写入隐私协议同意标记、放行初始化并关闭弹窗
 */
public final class PrivacyButtonListener implements View.OnClickListener {
    public final Launcher launcher;

    public PrivacyButtonListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        if (this.launcher.privacyPopup == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.privacy_confirm:
                // getPrefs is called before the static UserStatus.prefs field is read.
                UserStatus.getPrefs();
                SharedPreferences.Editor edit = UserStatus.prefs.edit();
                // The cached flag and the stored preference are both set, so consent counts in
                // this process and after a restart.
                UserStatus.setupConfirmedCache = Boolean.TRUE;
                edit.putBoolean(UserStatus.setupConfirmedKey, true);
                edit.apply();
                // Releases whatever waits on CandyApplication.initLatch. Only the confirm button
                // counts it down.
                CandyApplication.initLatch.countDown();
                this.launcher.privacyPopup.dismiss();
                return;
            case R.id.privacy_no:
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. The intent is limited to this app's
                // package and asks for its APPLICATION_PREFERENCES screen.
                Launcher.instance.startActivity(new Intent("android.intent.action.APPLICATION_PREFERENCES").setPackage(Launcher.instance.getPackageName()).addFlags(268435456));
                this.launcher.privacyPopup.dismiss();
                return;
            default:
                return;
        }
    }
}
