/*
 * Handles a clear-data click in one of two ways, chosen by the mode fixed at construction. Mode 0
 * only forwards menu action 2 to the container's menu callbacks. Any other mode builds and shows a
 * confirmation popup on Launcher.instance. The popup's message and confirm handler depend on the
 * container's current page: page 3 gets its own layout with a radio group and a ClearDataConfirm
 * handler, while every other page gets the container's ClearDataConfirmListener. Nothing is
 * cleared here; the work happens in whichever confirm handler runs.
 */
package app.allapps.menu;

import android.view.View;
import android.widget.RadioGroup;

import app.popup.PopupInfo;
import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

public final class ClearDataClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 delegates to the menu callbacks and every other value shows
     * a popup.
     */
    public final int mode;
    public final AllAppsContainerView container;

    public ClearDataClickListener(AllAppsContainerView container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        PopupInfo popupInfo;
        switch (mode) {
            case 0:
                container.menuCallbacks.onMenuAction(2);
                break;
            default:
                final AllAppsContainerView a = container;
                // The page is read at click time, so the prompt follows the page showing when the
                // button is tapped, not the page at construction.
                int t = a.currentPage;
                String message = "";
                // For example, currentPage 3 takes this branch, 0 takes the bookmark message
                // below, and any other value such as 1 or 2 takes the history message.
                if (t == 3) {
                    message = Launcher.instance.getString(R.string.clear_download_tip);
                    Launcher launcher1 = Launcher.instance;
                    popupInfo = new PopupInfo();
                    popupInfo.isTouchThrough = true;
                    popupInfo.hasShadowBg = false;
                    popupInfo.autoOpenSoftInput = true;
                    // Custom layout for this prompt, in which the clear_download_options radio
                    // group is looked up below.
                    int layoutResId = R.layout.popup_center_impl_clear_download;

                    ItemMenuListener listener = new ItemMenuListener(a);
                    String cancelText = null;
                    String confirmText = null;
                    CancelListener cancelListener = null;
                    ConfirmListener confirmListener = listener;

                    ConfirmPopupView confirmPopupView = new ConfirmPopupView(launcher1, layoutResId);
                    confirmPopupView.setTitleContent(null, message, null);
                    confirmPopupView.cancelText = cancelText;
                    confirmPopupView.confirmText = confirmText;
                    confirmPopupView.cancelListener = cancelListener;
                    confirmPopupView.confirmListener = confirmListener;
                    confirmPopupView.hideCancel = false;
                    confirmPopupView.popupInfo = popupInfo;
                    // findViewById may return null if the layout lacks the group, hence the check;
                    // the group is made visible before show so it appears with the popup.
                    RadioGroup rg = confirmPopupView.findViewById(R.id.clear_download_options);
                    if (rg != null) {
                        rg.setVisibility(View.VISIBLE);
                    }
                    // ClearDataConfirm gets the container and the radio group, which may be null,
                    // and replaces the confirm listener set a few lines above.
                    ClearDataConfirm confirm = new ClearDataConfirm(a, rg);
                    confirmPopupView.cancelListener = null;
                    confirmPopupView.confirmListener = confirm;
                    confirmPopupView.show();
                } else {
                    if (t == 0) {
                        message = Launcher.instance.getString(R.string.clear_bookmark_tip);
                    } else {
                        message = Launcher.instance.getString(R.string.clear_histroy_tip);
                    }
                    Launcher launcher = Launcher.instance;
                    popupInfo = new PopupInfo();
                    popupInfo.isTouchThrough = true;
                    popupInfo.hasShadowBg = false;
                    popupInfo.autoOpenSoftInput = true;
                    // Passes 0 as the layout id, unlike the page 3 branch, which supplies its own
                    // layout.
                    int layoutResId = 0;
                    String cancelText = null;
                    String confirmText = null;
                    CancelListener cancelListener = null;
                    AllAppsContainerView.ClearDataConfirmListener confirmListener =
                            new AllAppsContainerView.ClearDataConfirmListener(a);
                    ConfirmPopupView confirmPopupView = new ConfirmPopupView(launcher, layoutResId);
                    confirmPopupView.setTitleContent(null, message, null);
                    confirmPopupView.cancelText = cancelText;
                    confirmPopupView.confirmText = confirmText;
                    confirmPopupView.cancelListener = cancelListener;
                    confirmPopupView.confirmListener = confirmListener;
                    confirmPopupView.hideCancel = false;
                    confirmPopupView.popupInfo = popupInfo;
                    confirmPopupView.show();
                }
                break;
        }
    }
}
