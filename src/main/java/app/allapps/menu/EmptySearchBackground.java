/*
 * Draws a fixed illustration of one hand image and four icon images as a single Drawable. Each
 * image is positioned from fractions of the drawable's bounds whenever those bounds change, and
 * draw only paints the already-positioned children. Alpha is pushed to every child at once, and
 * the intrinsic size comes from two dimension resources. The images are loaded through a themed
 * context chosen by the isMainColorDark attribute.
 */
package app.allapps.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.annotation.NonNull;

import app.theme.ThemeUtils;

import com.dahai.browser.R;

public final class EmptySearchBackground extends Drawable {
    /**
     * Despite the RIGHT and BOTTOM names, each pair is used as fractions measured from the left
     * and top edges of the bounds.
     */
    private static final float HAND_RIGHT = 0.575f;
    private static final float HAND_BOTTOM = 0.0f;

    private static final float ICON_1_RIGHT = 0.375f;
    private static final float ICON_1_BOTTOM = 0.0f;

    private static final float ICON_2_RIGHT = 0.3125f;
    private static final float ICON_2_BOTTOM = 0.2f;

    private static final float ICON_3_RIGHT = 0.475f;
    private static final float ICON_3_BOTTOM = 0.26f;

    private static final float ICON_4_RIGHT = 0.7f;
    private static final float ICON_4_BOTTOM = 0.125f;

    public ObjectAnimator mAlphaAnimator = null;

    /**
     * One child image plus its fractional anchor; layout turns the fractions into pixel bounds at
     * the image's intrinsic size.
     */
    public static final class BackgroundIcon {
        public float xFraction;
        public float yFraction;
        public Drawable drawable;
        public int gravity;
        /**
         * Holds the last alpha applied, so getAlpha can report it.
         */
        public int alpha;

        public BackgroundIcon(ContextThemeWrapper context, int resId, float xF, float yF) {
            drawable = context.getDrawable(resId);
            xFraction = xF;
            yFraction = yF;
            // Only horizontal centering is set, so layout centers x on the anchor and leaves y as
            // the image's top edge.
            gravity = Gravity.CENTER_HORIZONTAL;
        }

        public final void layout(Rect bounds) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            // Example: bounds (0,0)-(400,300), xFraction 0.475, yFraction 0.26 and a 40x40 image
            // give x = 190 - 20 = 170 and y = 78, so the image covers (170,78)-(210,118).
            int x = bounds.left + (int) (bounds.width() * xFraction);
            int y = bounds.top + (int) (bounds.height() * yFraction);

            if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                x -= width / 2;
            }
            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                y -= height / 2;
            }

            drawable.setBounds(x, y, x + width, y + height);
        }
    }

    public final BackgroundIcon[] icons;
    public final BackgroundIcon handIcon;
    public final int width;
    public final int height;

    public EmptySearchBackground(Context context) {
        final Resources resources = context.getResources();
        width = resources.getDimensionPixelSize(R.dimen.all_apps_background_canvas_width);
        height = resources.getDimensionPixelSize(R.dimen.all_apps_background_canvas_height);
        // The dark style is chosen when the theme's isMainColorDark attribute is true; each child
        // drawable is loaded through this wrapper so it picks up that style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context,
                ThemeUtils.getAttrBoolean(context, R.attr.isMainColorDark)
                        ? R.style.AllAppsEmptySearchBackground_Dark
                        : R.style.AllAppsEmptySearchBackground);

        handIcon = new BackgroundIcon(themedContext, R.drawable.ic_all_apps_bg_hand,
                HAND_RIGHT, HAND_BOTTOM);

        icons = new BackgroundIcon[4];

        icons[0] = new BackgroundIcon(themedContext, R.drawable.ic_all_apps_bg_icon_1,
                ICON_1_RIGHT, ICON_1_BOTTOM);
        icons[1] = new BackgroundIcon(themedContext, R.drawable.ic_all_apps_bg_icon_2,
                ICON_2_RIGHT, ICON_2_BOTTOM);
        icons[2] = new BackgroundIcon(themedContext, R.drawable.ic_all_apps_bg_icon_3,
                ICON_3_RIGHT, ICON_3_BOTTOM);
        icons[3] = new BackgroundIcon(themedContext, R.drawable.ic_all_apps_bg_icon_4,
                ICON_4_RIGHT, ICON_4_BOTTOM);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Children keep the bounds assigned in onBoundsChange; draw does no layout of its own.
        handIcon.drawable.draw(canvas);
        for (int i = 0; i < icons.length; i++) {
            icons[i].drawable.draw(canvas);
        }
    }

    @Override
    public int getAlpha() {
        // All children share one alpha, so the hand's value stands for the whole drawable.
        return handIcon.alpha;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Translucent because the images cover only parts of the bounds and their alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        handIcon.layout(bounds);
        for (int i = 0; i < icons.length; i++) {
            icons[i].layout(bounds);
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        handIcon.drawable.setAlpha(alpha);
        handIcon.alpha = alpha;
        for (int i = 0; i < icons.length; i++) {
            icons[i].drawable.setAlpha(alpha);
            icons[i].alpha = alpha;
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
