/*
 * Routes the primary button click of three popups, which are held as their shared CenterPopupView
 * type and cast according to the mode. Mode 0 calls the carousel's dismissOnClick, mode 1 calls
 * the selector's onFilterV3Click, and any other mode calls the watermark popup's onCancelClicked.
 */
package com.alvaza.browser.live2d;

import android.view.View;

import com.alvaza.browser.common.popup.core.CenterPopupView;

public final class PopupPrimaryClickListener implements View.OnClickListener {
    /**
     * Must be the popup type the mode expects, or onClick throws ClassCastException.
     */
    public final CenterPopupView view;
    public final int mode;

    public PopupPrimaryClickListener(CenterPopupView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dCarouselPopupView.dismissOnClick((Live2dCarouselPopupView) this.view, view);
                return;
            case 1:
                Live2dModelSelectorPopupView.onFilterV3Click((Live2dModelSelectorPopupView) this.view, view);
                return;
            default:
                Live2dWatermarkPopupView.onCancelClicked((Live2dWatermarkPopupView) this.view, view);
                return;
        }
    }
}
