/*
 * Shows page index 3 of the launcher's all-apps transition, passing true as the second argument,
 * and then closes the settings popup, so the page switch is requested before the popup goes away.
 */
package app.setting.popup;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class FourthTabClickListener implements View.OnClickListener {
        public final SettingBottomPopup popup;

        public FourthTabClickListener(SettingBottomPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            Launcher.instance.allAppsTransition.showAllAppsPage(3, true);
            popup.dismiss();
        }
    }
