// Stand-in for the Cubism framework's view matrix (engine code, not served): screen rects and scale limits.
package com.alvaza.browser.live2d.framework.math;

/**
 * Nothing here clamps moves or zoom; the framework's view matrix has adjustTranslate and
 * adjustScale, which keep the view within the max rect and the scale limits.
 */
public class CubismViewMatrix extends CubismMatrix44 {
    private float screenLeft, screenRight, screenBottom, screenTop;
    private float maxLeft, maxRight, maxBottom, maxTop;
    private float maxScale = 1f, minScale = 1f;

    public CubismViewMatrix() { super(); }

    public void setScreenRect(float left, float right, float bottom, float top) {
        screenLeft = left; screenRight = right; screenBottom = bottom; screenTop = top;
    }

    public void setMaxScreenRect(float left, float right, float bottom, float top) {
        maxLeft = left; maxRight = right; maxBottom = bottom; maxTop = top;
    }

    public void setMaxScale(float s) { maxScale = s; }

    public void setMinScale(float s) { minScale = s; }

    public float getMaxScale() { return maxScale; }

    public float getMinScale() { return minScale; }

    public float getScreenLeft() { return screenLeft; }

    public float getScreenRight() { return screenRight; }

    public float getScreenBottom() { return screenBottom; }

    public float getScreenTop() { return screenTop; }
}
