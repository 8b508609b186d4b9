/*
 * Holds the state of one gesture. A touchBegan overload starts it with one or two pointers, and
 * touchesMoved updates it. Two-finger moves give pan deltas per step and a scale relative to the
 * previous step. The flick distance runs from the start point to the latest centre, so a gesture
 * must begin before its moves are fed in.
 */
package com.alvaza.browser.live2dv2.utils.android;

/**
 * Tracks one- and two-finger gestures: drag deltas, pinch scale and flick distance.
 */
public class TouchManager {
    /**
     * Measured in the same units as the coordinates passed in.
     */
    private static final float FLICK_MIN_DISTANCE = 100f;
    private float startX, startY, lastX, lastY, lastX1, lastY1, lastX2, lastY2;
    private float lastTouchDistance, deltaX, deltaY, scale = 1f;
    private boolean singleTouch, flickAvailable;

    public void touchBegan(float x, float y) {
        lastX = startX = x;
        lastY = startY = y;
        // -1 means there is no two-finger distance, so the next two-finger move reports a scale of
        // 1 instead of a jump.
        lastTouchDistance = -1f;
        deltaX = deltaY = 0f;
        scale = 1f;
        singleTouch = true;
        flickAvailable = true;
    }

    public void touchBegan(float x1, float y1, float x2, float y2) {
        float d = distance(x1, y1, x2, y2);
        lastX1 = x1; lastY1 = y1; lastX2 = x2; lastY2 = y2;
        lastX = startX = (x1 + x2) / 2f;
        lastY = startY = (y1 + y2) / 2f;
        lastTouchDistance = d;
        deltaX = deltaY = 0f;
        scale = 1f;
        singleTouch = false;
        flickAvailable = true;
    }

    /**
     * A one-finger move updates only the position and the flag; the deltas and the scale keep
     * their last values.
     */
    public void touchesMoved(float x, float y) {
        lastX = x;
        lastY = y;
        lastTouchDistance = -1f;
        singleTouch = true;
    }

    public void touchesMoved(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2) / 2f, y = (y1 + y2) / 2f;
        float d = distance(x1, y1, x2, y2);
        // Scale is per step: distances of 200 and then 250 give 1.25, and the next step measures
        // from 250. It stays 1 after a one-finger phase or when the two fingers coincide.
        if (lastTouchDistance > 0f && d > 0f) scale = d / lastTouchDistance;
        else scale = 1f;
        // The delta is taken from the previous centre, which after a one-finger move is that
        // finger's position.
        deltaX = x - lastX;
        deltaY = y - lastY;
        lastX = x;
        lastY = y;
        lastX1 = x1; lastY1 = y1; lastX2 = x2; lastY2 = y2;
        lastTouchDistance = d;
        singleTouch = false;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    public float getX() { return lastX; }

    public float getY() { return lastY; }

    public float getStartX() { return startX; }

    public float getStartY() { return startY; }

    public float getDeltaX() { return deltaX; }

    public float getDeltaY() { return deltaY; }

    public float getCenterX() { return lastX; }

    public float getCenterY() { return lastY; }

    public float getScale() { return scale; }

    public float getFlickDistance() { return distance(startX, startY, lastX, lastY); }

    public boolean isSingleTouch() { return singleTouch; }

    /**
     * Example: a start of (0,0) and a current point of (60,80) give a distance of exactly 100,
     * which is not over the minimum, so there is no flick. disableFlick blocks flicks until the
     * next touchBegan.
     */
    public boolean isFlickAvailable() { return flickAvailable && getFlickDistance() > FLICK_MIN_DISTANCE; }

    public void disableFlick() { flickAvailable = false; }
}
