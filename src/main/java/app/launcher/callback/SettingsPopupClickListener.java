/*
 * Builds a fresh SettingBottomPopup on each click, stores it in launcher.settingPopup and shows it
 * anchored to the menu button, with no shadow and destroyed on dismiss.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.dialog.SettingBottomPopup;

import app.activity.DownloadActivity;
import app.files.ViewUtils;
import app.popup.PopupInfo;
import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;

public final class SettingsPopupClickListener implements View.OnClickListener {

    public final Launcher launcher;

    public SettingsPopupClickListener(final Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(final View view) {
        final Launcher launcher = this.launcher;
        launcher.settingPopup = new SettingBottomPopup(launcher);
        final PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = Boolean.FALSE;
        popupInfo.isDestroyOnDismiss = true;
        // The popup is capped at the menu button's measured width less 6 dp. For example, a 120 px
        // button at density 2 gives 120 - 12 = 108 px, and an unmeasured button (width 0) gives a
        // negative value.
        popupInfo.maxWidth = (popupInfo.targetView = Launcher.menuButton).getMeasuredWidth() - DownloadActivity.dp2px(6);
        popupInfo.marginTop = ViewUtils.dpToPxForContext(launcher, -3);
        popupInfo.marginBottom = ViewUtils.dpToPxForContext(launcher, -5.0f);
        popupInfo.callback = PopupAlignment.Top;
        popupInfo.popupPosition = PopupAnimation.ScrollAlphaFromBottom;
        final BasePopupView popupView = launcher.settingPopup;
        popupView.popupInfo = popupInfo;
        popupView.show();
    }
}
