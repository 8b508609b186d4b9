// Stand-in for the Cubism 2 framework's model matrix (outside code, not served): size and placement of the canvas.
package jp.live2d.framework;

/**
 * Set the size with setWidth or setHeight before centerX, bottom or right, which place the canvas
 * by the current scale.
 */
public class L2DModelMatrix extends L2DMatrix44 {
    private final float width, height;

    public L2DModelMatrix(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(float w) { float s = w / width; scale(s, s); }

    public void setHeight(float h) { float s = h / height; scale(s, s); }

    public void setX(float x) { tr[12] = x; }

    public void setY(float y) { tr[13] = y; }

    public void centerX(float x) { tr[12] = x - width * tr[0] / 2f; }

    public void centerY(float y) { tr[13] = y - height * tr[5] / 2f; }

    public void top(float y) { setY(y); }

    public void bottom(float y) { tr[13] = y - height * tr[5]; }

    public void left(float x) { setX(x); }

    public void right(float x) { tr[12] = x - width * tr[0]; }

    public void setCenterPosition(float x, float y) { centerX(x); centerY(y); }
}
