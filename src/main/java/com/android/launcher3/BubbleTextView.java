package com.android.launcher3;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import iteminfo.IconPackConfig;
import model.AppInfo;

/**
 * An item's icon on the home screen with its title under it. It stays pressed (dimmed) while the
 * app it launched opens.
 */
public class BubbleTextView extends androidx.appcompat.widget.AppCompatTextView {
    public boolean stayPressed;
    // How much longer than the system's a press must last to count as long (the apps page's icons)
    public float longPressTimeoutFactor = 1f;
    // The notification badge over the icon: none is drawn, the apps page clears them on rebind
    public Object badgeInfo;
    public final BadgeParams badgeParams = new BadgeParams();
    public Animator badgeScaleAnim;
    public boolean forceHideBadge;

    public static final class BadgeParams {
        public int color;
        public float scale;
    }

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** An installed app of the apps page, with its package's icon. */
    public void applyFromAppInfo(AppInfo info) {
        applyFromItem(info, info.iconDrawable, Math.round(48 * getResources().getDisplayMetrics().density));
    }

    public void setLongPressTimeoutFactor(float factor) {
        longPressTimeoutFactor = factor;
    }

    public void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        setAlpha(stayPressed ? 0.5f : 1f);
    }
}
