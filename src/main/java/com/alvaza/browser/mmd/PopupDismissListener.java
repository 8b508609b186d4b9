/*
 * Closes one of two popups on click: kind 0 dismisses an idle multi-select popup, any other kind
 * marks the dance popup dirty before dismissing it, so the flag is already set when dismissal
 * runs.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import com.alvaza.browser.common.popup.core.CenterPopupView;

public final class PopupDismissListener implements View.OnClickListener {
    public final int kind;
    public final CenterPopupView popup;

    public PopupDismissListener(CenterPopupView popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            ((MMDDancePopupView.IdleMultiSelectPopup) popup).dismiss();
        } else {
            MMDDancePopupView dancePopup = (MMDDancePopupView) popup;
            dancePopup.dirty = true;
            dancePopup.dismiss();
        }
    }
}
