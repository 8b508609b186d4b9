// Stand-in for the Cubism 2 framework's view matrix (outside code, not served): screen rects and clamped zoom.
package jp.live2d.framework;

public class L2DViewMatrix extends L2DMatrix44 {
    private float screenLeft, screenRight, screenBottom, screenTop;
    private float maxLeft, maxRight, maxBottom, maxTop;
    private float maxScale = 1f, minScale = 1f;

    public void setScreenRect(float left, float right, float bottom, float top) {
        screenLeft = left; screenRight = right; screenBottom = bottom; screenTop = top;
    }

    public void setMaxScreenRect(float left, float right, float bottom, float top) {
        maxLeft = left; maxRight = right; maxBottom = bottom; maxTop = top;
    }

    public void setMaxScale(float s) { maxScale = s; }

    public void setMinScale(float s) { minScale = s; }

    public boolean isMaxScale() { return getScaleX() >= maxScale; }

    public boolean isMinScale() { return getScaleX() <= minScale; }

    public float getScreenLeft() { return screenLeft; }

    public float getScreenRight() { return screenRight; }

    public float getScreenBottom() { return screenBottom; }

    public float getScreenTop() { return screenTop; }

    /** Zooms about (cx, cy), keeping the scale within the limits. */
    public void adjustScale(float cx, float cy, float scale) {
        float target = Math.max(minScale, Math.min(maxScale, getScaleX() * scale));
        float k = target / getScaleX();
        tr[12] = (tr[12] - cx) * k + cx;
        tr[13] = (tr[13] - cy) * k + cy;
        tr[0] *= k;
        tr[5] *= k;
    }

    /** Shifts the view, keeping the max screen rect covered. */
    public void adjustTranslate(float dx, float dy) {
        tr[12] = Math.max(screenRight - maxRight * tr[0], Math.min(screenLeft - maxLeft * tr[0], tr[12] + dx));
        tr[13] = Math.max(screenTop - maxTop * tr[5], Math.min(screenBottom - maxBottom * tr[5], tr[13] + dy));
    }
}
