/*
 * Derives ripple colors from a tint list by doubling each state's alpha. It also checks tint lists
 * for a transparent default on older API levels and tests whether a state set is both enabled and
 * active.
 */
package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public final class RippleUtils {

    public static final String TAG = RippleUtils.class.getSimpleName();
    public static final int[] PRESSED_STATE = new int[]{
            android.R.attr.state_pressed
    };
    public static final int[] SELECTED_STATE = new int[]{
            android.R.attr.state_selected
    };
    public static final int[] SELECTED_PRESSED_STATE = {
            android.R.attr.state_selected,
            android.R.attr.state_pressed
    };
    public static final int[] ENABLED_PRESSED_STATE = {
            android.R.attr.state_enabled,
            android.R.attr.state_pressed
    };

    /**
     * The selected state gets the selected+pressed color, and every other state gets the pressed
     * color, both with doubled alpha.
     */
    public static ColorStateList createRippleColor(ColorStateList colorStateList) {

        return new ColorStateList(
                new int[][]{
                        SELECTED_STATE,
                        StateSet.NOTHING
                },
                new int[]{
                        getAlphaColorForState(colorStateList, SELECTED_PRESSED_STATE),
                        getAlphaColorForState(colorStateList, PRESSED_STATE)
                }
        );
    }

    /**
     * Alpha 64 becomes 128, and 200 caps at 255. A null list yields color 0.
     */
    public static int getAlphaColorForState(ColorStateList colorStateList, int[] stateSet) {
        int color = 0;
        if (colorStateList != null) {
            color = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        }

        int alpha = Color.alpha(color);
        return ColorUtils.setAlphaComponent(color, Math.min(2 * alpha, 255));
    }

    /**
     * A null list becomes transparent. On API 27 or lower, a transparent default with an opaque
     * enabled-pressed color only logs a warning, and the list is returned unchanged.
     */
    public static ColorStateList ensureNonTransparentDefault(ColorStateList backgroundTintList) {
        if (backgroundTintList == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT <= 27
                && Color.alpha(backgroundTintList.getDefaultColor()) == 0
                && Color.alpha(backgroundTintList.getColorForState(ENABLED_PRESSED_STATE, 0)) != 0) {
            Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
        }
        return backgroundTintList;
    }

    /**
     * Needs state_enabled plus focused, pressed or hovered: {enabled, pressed} is true, while
     * {pressed} alone is false.
     */
    public static boolean isEnabledAndActive(int[] stateSet) {
        boolean enabled = false;
        boolean active = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused ||
                    state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }
}
