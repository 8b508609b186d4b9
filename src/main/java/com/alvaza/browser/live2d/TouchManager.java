package com.alvaza.browser.live2d;

/**
 * Keeps the last touch point of a drag for the Live2D view.
 */
public class TouchManager {
    private float startX, startY, lastX, lastY;

    public void touchesBegan(float x, float y) {
        startX = lastX = x;
        startY = lastY = y;
    }

    public void touchesMoved(float x, float y) {
        lastX = x;
        lastY = y;
    }

    public float getStartX() { return startX; }

    public float getStartY() { return startY; }

    public float getLastX() { return lastX; }

    public float getLastY() { return lastY; }
}
