/*
 * On ACTION_UP, creates an IdleMultiSelectPopup as an inner instance of the owning dance popup and
 * shows it. The popup's PopupInfo lets touches pass through and turns the shadow background off.
 */
package com.alvaza.browser.mmd;

import android.view.MotionEvent;
import android.view.View;

import app.popup.PopupInfo;

import com.alvaza.browser.common.popup.core.BasePopupView;

import java.util.HashMap;

/**
 * Opens the idle multi-select popup when a touch is released.
 */
public final class TouchPopupListener implements View.OnTouchListener {
    public final MMDDancePopupView owner;

    public TouchPopupListener(MMDDancePopupView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MMDDancePopupView popup = this.owner;
        HashMap<String, String> map = MMDDancePopupView.durationCache;
        // Only the release opens the popup. Down and move events do nothing but are still
        // consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            popup.getContext();
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.isTouchThrough = true;
            popupInfo.hasShadowBg = Boolean.FALSE;
            BasePopupView basePopupView = popup.new IdleMultiSelectPopup(popup.getContext());
            basePopupView.popupInfo = popupInfo;
            basePopupView.show();
        }
        // Returning true for every event consumes the whole gesture, so the view's own
        // onTouchEvent, including click handling, never runs.
        return true;
    }
}
