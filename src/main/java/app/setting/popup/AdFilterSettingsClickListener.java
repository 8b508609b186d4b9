package app.setting.popup;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class AdFilterSettingsClickListener implements View.OnClickListener {
        public final SettingBottomPopup popup;

        public AdFilterSettingsClickListener(SettingBottomPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            // The intent gets its context from Launcher.instance but is started through the popup's
            // launcher, and the popup closes afterwards.
            Intent intent = new Intent(Launcher.instance, ADFilterSettingsActivity.class);
            popup.launcher.startActivity(intent);
            popup.dismiss();
        }
    }
