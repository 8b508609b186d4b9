/*
 * Click handler that opens a fresh tab-preview bottom popup anchored to the multiple-tabs button.
 */
package app.launcher.callback;

import android.view.View;

import app.constants.ConstantHolder;
import app.files.ViewUtils;
import app.popup.PopupInfo;
import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.web.tabpreview.TabBottomPopup;

public final class TabPreviewClickListener implements View.OnClickListener {
    public final Launcher launcher;

    public TabPreviewClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        Launcher launcher = this.launcher;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        launcher.getClass();
        // A new TabBottomPopup is created on every click and kept in launcher.tabPopup.
        // isDestroyOnDismiss lets each one be discarded once closed.
        launcher.tabPopup = new TabBottomPopup(launcher);
        PopupInfo popupInfo = new PopupInfo();
        popupInfo.hasShadowBg = Boolean.FALSE;
        popupInfo.isDestroyOnDismiss = true;
        // Anchored to multipleButton and shifted -5 dp on each axis, converted for this context.
        // It is aligned to the top and animated with ScrollAlphaFromBottom.
        popupInfo.targetView = Launcher.multipleButton;
        popupInfo.offsetX = ViewUtils.dpToPxForContext(launcher, -5.0f);
        popupInfo.offsetY = ViewUtils.dpToPxForContext(launcher, -5.0f);
        popupInfo.callback = PopupAlignment.Top;
        popupInfo.popupPosition = PopupAnimation.ScrollAlphaFromBottom;
        BasePopupView popupView = launcher.tabPopup;
        popupView.popupInfo = popupInfo;
        popupView.show();
    }
}
