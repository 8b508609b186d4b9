/*
 * Forwards a click to one of three settings popup views, chosen by action: 0 goes to the download
 * view, 1 to the ad filter view, and any other value, not just 2, to the eye read view.
 */
package app.setting.popup;

import android.view.View;

import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class SettingPopupSwitchListener implements View.OnClickListener {
        public final int action;
        public final SettingBottomPopup popup;

        public SettingPopupSwitchListener(SettingBottomPopup popup, int action) {
            this.action = action;
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            switch (action) {
                case 0:
                    popup.downloadView.callOnClick();
                    return;
                case 1:
                    popup.adfilterView.callOnClick();
                    return;
                default:
                    popup.eyeReadView.callOnClick();
            }
        }
    }
