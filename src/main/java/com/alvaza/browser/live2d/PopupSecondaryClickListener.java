/*
 * Routes a secondary button click to a popup. Mode 0 calls the carousel popup's onClearAllClick
 * and any other mode calls the watermark popup's onConfirmClicked, each given the bound popup and
 * the clicked view.
 */
package com.alvaza.browser.live2d;

import android.view.View;

import com.alvaza.browser.common.popup.core.CenterPopupView;

public final class PopupSecondaryClickListener implements View.OnClickListener {
    /**
     * Cast to Live2dCarouselPopupView for mode 0 and to Live2dWatermarkPopupView otherwise.
     */
    public final CenterPopupView view;
    public final int mode;

    public PopupSecondaryClickListener(CenterPopupView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dCarouselPopupView.onClearAllClick((Live2dCarouselPopupView) this.view, view);
                return;
            default:
                Live2dWatermarkPopupView.onConfirmClicked((Live2dWatermarkPopupView) this.view, view);
                return;
        }
    }
}
