package com.alvaza.browser.live2d;

import java.util.Set;

/**
 *  A listener for a watermark confirmation dialog.
 * It calls the onWatermarkConfirmed method on the Live2dMainActivity when the confirmation is received.
 */
public final class WatermarkConfirmListener implements Live2dWatermarkPopupView.OnConfirmListener {

    public final Object activity;
    public final Object text;

    /**
     * Both values are stored as Object and cast only on confirm, so a wrong type fails then rather
     * than at construction.
     */
    public WatermarkConfirmListener(Object activity, Object text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onConfirm(boolean checked, Set selection) {
        Live2dMainActivity.onWatermarkConfirmed((Live2dMainActivity) activity, (String) text, checked, selection);
    }
}
