package app.setting.popup;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class SecondTabClickListener implements View.OnClickListener {
        public final SettingBottomPopup popup;

        public SecondTabClickListener(SettingBottomPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            Launcher launcher = Launcher.instance;
            // Index 1; unlike the other tab listeners, this one also refreshes the history list before the popup
            // closes.
            launcher.allAppsTransition.showAllAppsPage(1, true);
            launcher.appsView.refreshHistory();
            popup.dismiss();
        }
    }
