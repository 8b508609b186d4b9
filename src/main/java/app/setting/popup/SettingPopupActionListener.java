/*
 * Click handler whose action picks one of four settings popup behaviours. Actions 0 and 1 forward
 * the click to the settings or account view. Action 2 clears browsing traces: it hands a
 * LauncherStartupTask with code 4 to a background thread and a ClearBrowsingDataTask to the UI
 * thread, shows a done toast and closes the popup. Any other action runs a MenuClickListener built
 * with 3 on the same view and then closes the popup.
 */
package app.setting.popup;

import android.view.View;

import app.files.ToastUtils;
import app.files.ThreadUtils;
import app.launcher.callback.ClearBrowsingDataTask;
import app.launcher.callback.LauncherStartupTask;

import f2.MenuClickListener;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;
import com.dahai.browser.R;

public final class SettingPopupActionListener implements View.OnClickListener {
        public final int action;
        public final SettingBottomPopup popup;

        public SettingPopupActionListener(SettingBottomPopup popup, int action) {
            this.action = action;
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            switch (this.action) {
                case 0:
                    popup.settingsView.callOnClick();
                    return;
                case 1:
                    popup.accountView.callOnClick();
                    return;
                case 2:
                    SettingBottomPopup settingPopup = this.popup;
                    String[] paths = SettingBottomPopup.backupSourcePaths;
                    settingPopup.getClass();
                    Launcher launcher = Launcher.instance;
                    // getClass() throws if Launcher.instance is null, so nothing is queued without a
                    // launcher.
                    launcher.getClass();
                    ThreadUtils.runInBackground(new LauncherStartupTask(launcher, 4));
                    launcher.runOnUiThread(new ClearBrowsingDataTask(launcher));
                    ToastUtils.showResourceToast(R.string.clear_web_trail_done);
                    settingPopup.dismiss();
                    return;
                default:
                    settingPopup = this.popup;
                    paths = SettingBottomPopup.backupSourcePaths;
                    settingPopup.getClass();
                    // The popup closes only after the menu handler returns, so that handler runs
                    // while the popup is still showing.
                    new MenuClickListener(3).onClick(v);
                    settingPopup.dismiss();
            }
        }
    }
