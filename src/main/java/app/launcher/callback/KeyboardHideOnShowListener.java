/*
 * When the popup appears, removes focus from the page-save popup's file-name field. It then passes
 * that field, with Launcher.instance, to Clock2.hideKeyboard. The field is reached through
 * launcher.pageSavePopup, which must already exist.
 */
package app.launcher.callback;

import app.popup.anim.PopupListener;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.launcher3.Launcher;
import app.util2.Clock2;

public final class KeyboardHideOnShowListener extends PopupListener {

    public final Launcher launcher;

    public KeyboardHideOnShowListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        launcher.pageSavePopup.fileNameEdit.clearFocus();
        Clock2.hideKeyboard(Launcher.instance, launcher.pageSavePopup.fileNameEdit);
    }
}
