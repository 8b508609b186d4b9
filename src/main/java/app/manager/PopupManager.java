package app.manager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.core.ContentTranslateRunnable;

/**
 * Keyboard handling for popups: opens the soft keyboard for a field and lifts a popup whose
 * focused field the keyboard covers (attach popups keep their place).
 */
public final class PopupManager {

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Moves the popup's content up by as much as the visible part of its window ends above the
     * focused view's bottom, and back down when nothing is covered any more.
     */
    public static void moveUp(BasePopupView popupView) {
        View content = popupView.getPopupContentView();
        View focused = popupView.findFocus();
        if (content == null || popupView instanceof AttachPopupView) {
            return;
        }
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        int covered = 0;
        if (focused != null && focused != popupView) {
            int[] loc = new int[2];
            focused.getLocationInWindow(loc);
            covered = (int) (loc[1] - content.getTranslationY() + focused.getHeight()) - visible.bottom;
        }
        if (covered > 0) {
            content.setTranslationY(-covered);
            popupView.hasMoveUp = true;
        } else if (popupView.hasMoveUp) {
            popupView.post(new ContentTranslateRunnable(popupView));
            popupView.hasMoveUp = false;
        }
    }
}
