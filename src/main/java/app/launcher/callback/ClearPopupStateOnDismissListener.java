/*
 * On popup dismissal, resets the static ColorPalette state: colors becomes null and colorCache is
 * emptied, which affects every user of that class.
 */
package app.launcher.callback;

import app.color.ColorPalette;
import app.popup.anim.PopupListener;
import com.alvaza.browser.common.popup.core.BasePopupView;

public final class ClearPopupStateOnDismissListener extends PopupListener {

    @Override
    public void onDismiss(BasePopupView popupView) {
        ColorPalette.colors = null;
        ColorPalette.colorCache.clear();
    }
}
