/*
 * Holds the paints and colors for drawing a shadow in one base color. setShadowColor derives three
 * shades of that color at falling alpha and puts the strongest one on the fill paint. The static
 * color and position arrays are sized for three-stop and four-stop gradients.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {
    public static final int[] SHADOW_COLORS_3;
    public static final float[] SHADOW_POSITIONS_3;
    public static final int[] SHADOW_COLORS_4;
    public static final float[] SHADOW_POSITIONS_4;
    public final Path shadowPath = new Path();
    public final Paint outlinePaint;
    public final Paint fillPaint = new Paint();
    public final Paint blurPaint;
    public Paint clearPaint = new Paint();
    public int midColor;
    public int endColor;
    public int startColor;

    static {
        SHADOW_COLORS_3 = new int[3];
        SHADOW_POSITIONS_3 = new float[]{0.0F, 0.5F, 1.0F};
        SHADOW_COLORS_4 = new int[4];
        // The four-stop table repeats 0.0, so its first two stops sit at the same spot.
        SHADOW_POSITIONS_4 = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    }

    public ShadowPainter() {
        // fillPaint already exists here because field initializers run before the constructor
        // body.
        setShadowColor(Color.BLACK);
        this.clearPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG; outlinePaint copies this paint's settings as they stand at
        // this point.
        this.blurPaint = new Paint(4);
        this.blurPaint.setStyle(Paint.Style.FILL);
        this.outlinePaint = new Paint(this.blurPaint);
    }

    public final void setShadowColor(int shadowColor) {
        // same color at decreasing alpha levels
        this.startColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 20);
        this.endColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 0);
        this.fillPaint.setColor(this.startColor);
    }
}
