/*
 * Closes the holder's popup window when the back key reaches the content view. Any other key is
 * returned unhandled.
 */
package app.popup.style;

import android.view.KeyEvent;
import android.view.View;

public final class PopupBackKeyListener implements View.OnKeyListener {
    public final PopupWindowHolder popup;
    public PopupBackKeyListener(PopupWindowHolder customPopupWindow) {
        this.popup = customPopupWindow;
    }
    @Override
    public final boolean onKey(View view, int code, KeyEvent keyEvent) {
        // Code 4 is KeyEvent.KEYCODE_BACK. Returning true stops further handling of that event.
        if (code != 4) {
            return false;
        }
        popup.window.dismiss();
        return true;
    }
}
