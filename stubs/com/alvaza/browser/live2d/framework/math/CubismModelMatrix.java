// Stand-in for the Cubism framework's model matrix (engine code, not served): fits the canvas size and layout.
package com.alvaza.browser.live2d.framework.math;

import java.util.Map;

public class CubismModelMatrix extends CubismMatrix44 {
    private final float width, height;

    public CubismModelMatrix(float width, float height) {
        super();
        this.width = width;
        this.height = height;
        setHeight(2.0f);
    }

    public void setWidth(float w) { float s = w / width; scale(s, s); }

    public void setHeight(float h) { float s = h / height; scale(s, s); }

    public void setCenterPosition(float x, float y) {
        translate(x - width * getScaleX() / 2f, y - height * getScaleY() / 2f);
    }

    public void setupFromLayout(Map<String, Float> layout) {
        Float w = layout.get("width"), h = layout.get("height");
        if (w != null) setWidth(w);
        else if (h != null) setHeight(h);
        // Only the x, y, center_x and center_y keys place the model; the framework's model matrix
        // also positions it by top, bottom, left and right.
        Float x = layout.get("x"), y = layout.get("y"), cx = layout.get("center_x"), cy = layout.get("center_y");
        if (x != null) translateX(x);
        if (y != null) translateY(y);
        if (cx != null) translateX(cx - width * getScaleX() / 2f);
        if (cy != null) translateY(cy - height * getScaleY() / 2f);
    }
}
