/*
 * Click handler for two settings popup entries, chosen by action. Action 0 forwards the click to
 * the history view. Any other value toggles eye read mode: it flips the static flag on Launcher,
 * saves it under "eye_read_mode", applies it to every open tab, tints the entry green or white to
 * match, and closes the popup.
 */
package app.setting.popup;

import android.graphics.Color;
import android.view.View;

import app.activity.DownloadActivity;
import app.history.BrowserView;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

import java.util.Iterator;

public final class EyeReadModeListener implements View.OnClickListener {
        public final int action;
        public final SettingBottomPopup popup;

        public EyeReadModeListener(SettingBottomPopup popup, int action) {
            this.action = action;
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            switch (this.action) {
                case 0:
                    popup.historyView.callOnClick();
                    return;
                default:
                    SettingBottomPopup settingPopup = this.popup;
                    String[] paths = SettingBottomPopup.backupSourcePaths;
                    settingPopup.getClass();
                    Launcher.instance.getClass();
                    // With no tab list the flag stays unchanged, but the entry is still recolored
                    // from the current flag and the popup still closes.
                    if (Launcher.tabs != null) {
                        // toggle the mode, persist it and apply it to every open page
                        Launcher.eyeReadMode = !Launcher.eyeReadMode;
                        DownloadActivity.prefsEditor.putBoolean("eye_read_mode", Launcher.eyeReadMode).apply();
                        Iterator iterator = Launcher.tabs.iterator();

                        while (iterator.hasNext()) {
                            BrowserView browserView = (BrowserView) iterator.next();
                            browserView.applyNightMode(Launcher.eyeReadMode);
                        }
                    }

                    // -1 is opaque white as an Android color int.
                    settingPopup.eyeReadView.setBackgroundColor(Launcher.eyeReadMode ? Color.parseColor("#C7EDCC") : -1);
                    settingPopup.dismiss();
            }
        }
    }
