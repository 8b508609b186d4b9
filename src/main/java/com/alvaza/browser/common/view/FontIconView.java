package com.alvaza.browser.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows one icon-font glyph given by its code point.
 */
public class FontIconView extends TextView {

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the glyph whose code point is written in hex ("e6a1", "\\ue6a1" or "&#xe6a1;");
     * any other text is shown as it is.
     */
    public void setTextByUnicode(String code) {
        String hex = code == null ? "" : code.replace("&#x", "").replace("\\u", "").replace(";", "").trim();
        try {
            setText(new String(Character.toChars(Integer.parseInt(hex, 16))));
        } catch (IllegalArgumentException e) {
            setText(code);
        }
    }
}
