/*
 * Confirm listener for the new-folder popup: it reads the typed name and asks the panel to create
 * a folder with it.
 */
package app.allapps.menu;

import com.dahai.browser.R;

import app.files.StringUtils;

public final class RenameFolderConfirm implements app.popup.anim.ConfirmListener {
    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;
    public final com.alvaza.browser.common.popup.impl.ConfirmPopupView[] popupHolder;

    public RenameFolderConfirm(com.alvaza.browser.launcher3.allapps.AllAppsContainerView item, com.alvaza.browser.common.popup.impl.ConfirmPopupView[] arrayOfView) {
        this.allAppsView = item;
        this.popupHolder = arrayOfView;
    }

    @Override
    public final void onConfirm() {
        // The holder is filled after this listener is built; while slot 0 is still null, the
        // confirm is ignored.
        com.alvaza.browser.common.popup.impl.ConfirmPopupView popupView = this.popupHolder[0];
        if (popupView == null) {
            return;
        }

        // Input is trimmed and null becomes empty: "  Work " creates "Work", while blank input
        // shows the name-empty toast and creates nothing.
        String input = popupView.getInputText();
        String text;
        if (StringUtils.isEmpty(input)) {
            text = "";
        } else {
            text = input.trim();
        }

        if (StringUtils.isEmpty(text)) {
            app.files.ToastUtils.showResourceToast(R.string.name_empty);
            return;
        }

        com.alvaza.browser.launcher3.allapps.AllAppsContainerView.createFolder(this.allAppsView, text);
    }

}
