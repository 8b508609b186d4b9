package com.alvaza.browser.common.icon;

import android.content.Context;

import com.alvaza.browser.common.popup.core.CenterPopupView;

/**
 * Popup for choosing a screen-navigation icon; DEFAULT_STYLE is its plain look.
 */
public class IconPopupView extends CenterPopupView {
    public static final int DEFAULT_STYLE = 0;

    public IconPopupView(Context context) {
        super(context);
    }
}
