package com.android.launcher3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import iteminfo.IconPackConfig;

/**
 * An item's icon on the home screen with its title under it. It stays pressed (dimmed) while the
 * app it launched opens.
 */
public class BubbleTextView extends androidx.appcompat.widget.AppCompatTextView {
    public boolean stayPressed;

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setShadowLayer(4, 0, 1, Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setPadding(0, Math.round(8 * getResources().getDisplayMetrics().density), 0, 0);
    }

    /**
     * Shows the item's title and icon, the icon iconSize pixels square; the item is the tag.
     */
    public void applyFromItem(IconPackConfig item, Drawable icon, int iconSize) {
        setTag(item);
        setText(item.title);
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
    }

    public void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        setAlpha(stayPressed ? 0.5f : 1f);
    }
}
