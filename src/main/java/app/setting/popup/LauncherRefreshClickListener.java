package app.setting.popup;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class LauncherRefreshClickListener implements View.OnClickListener {
        public final SettingBottomPopup popup;

        public LauncherRefreshClickListener(SettingBottomPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            // The popup closes before sniffResources runs, so it is already gone whatever that does.
            popup.dismiss();
            Launcher.instance.sniffResources();
        }
    }
