/*
 * Forwards a click to one of three settings popup views, chosen by action: 0 reaches the bookmark
 * view, 1 the sellador view, and any other value the clear cache view, so the target view's own
 * listener does the work.
 */
package app.setting.popup;

import android.view.View;

import com.alvaza.browser.web.dialog.SettingBottomPopup;

public final class SettingPopupToggleListener implements View.OnClickListener {
        public final int action;
        public final SettingBottomPopup popup;

        public SettingPopupToggleListener(SettingBottomPopup popup, int action) {
            this.action = action;
            this.popup = popup;
        }

        @Override
        public final void onClick(View v) {
            switch (this.action) {
                case 0:
                    this.popup.bookmarkView.callOnClick();
                    return;
                case 1:
                    this.popup.selladorView.callOnClick();
                    return;
                default:
                    this.popup.clearCacheView.callOnClick();
            }
        }
    }
