// Stand-in for the Cubism framework's offscreen frame buffer (engine code, not served): keeps size and state, no GL calls.
package com.alvaza.browser.live2d.framework.rendering.android;

public class CubismOffscreenSurfaceAndroid {
    private int width, height;
    private int[] colorBuffer;

    public void createOffscreenSurface(int width, int height, int[] colorBuffer) {
        this.width = width;
        this.height = height;
        this.colorBuffer = colorBuffer != null ? colorBuffer : new int[1];
    }

    public void destroyOffscreenSurface() {
        width = height = 0;
        colorBuffer = null;
    }

    public void beginDraw(int[] restoreFbo) {
    }

    public void endDraw() {
    }

    public void clear(float r, float g, float b, float a) {
    }

    public boolean isValid() { return colorBuffer != null; }

    public int getBufferWidth() { return width; }

    public int getBufferHeight() { return height; }

    public int[] getColorBuffer() { return colorBuffer; }
}
