/*
 * Reads the elevation overlay settings from the theme once, at construction, and uses them to tint
 * a surface color by elevation. A color is left unchanged unless overlays are enabled and the
 * color, ignoring its alpha, equals the theme's surface color.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import app.ui.text.ThemeAttrs;
import app.util2.Clock2;
import androidx.core.graphics.ColorUtils;

import com.dahai.browser.R;

public final class ElevationOverlayProvider {
    /**
     * Rounds to 5, which is used as the alpha of the accent layer.
     */
    public static final int OVERLAY_ALPHA = (int) Math.round(5.1000000000000005d);
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayProvider(Context context) {
        boolean z = false;
        TypedValue resolveAttr = ThemeAttrs.resolveAttr(context, R.attr.elevationOverlayEnabled);
        // Only a boolean attribute with non-zero data turns overlays on.
        if (resolveAttr != null && resolveAttr.type == TypedValue.TYPE_INT_BOOLEAN && resolveAttr.data != 0) {
            z = true;
        }
        this.enabled = z;
        this.overlayColor = Clock2.getThemeAttrData(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = Clock2.getThemeAttrData(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = Clock2.getThemeAttrData(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(float dp, int colorSurface) {
        if (!enabled || ColorUtils.setAlphaComponent(colorSurface, 255) != surfaceColor) {
            return colorSurface;
        }
        float overlay;
        // The fraction is (4.5 * ln(1 + dp / density) + 2) / 100, capped at 1. When dp equals
        // density this is about (4.5 * 0.693 + 2) / 100 ≈ 0.051. A zero or negative input gives no
        // overlay.
        if (density <= 0 || dp <= 0) {
            overlay = 0;
        } else {
            float log1p = (float) Math.log1p(dp / density);
            overlay = (log1p * 4.5f + 2) / 100;
            overlay = Math.min(overlay, 1);
        }
        // The input alpha is saved so that the blending works on an opaque color and the result
        // gets the original alpha back.
        final int alpha = Color.alpha(colorSurface);
        int color = Clock2.compositeColor(ColorUtils.setAlphaComponent(colorSurface, 255), overlay, overlayColor);
        if (overlay > 0 && accentColor != 0) {
            color = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA), color);
        }
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
