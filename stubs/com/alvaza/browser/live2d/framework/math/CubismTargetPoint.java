// Stand-in for the Cubism framework's drag target point (engine code, not served): eases toward the set target.
package com.alvaza.browser.live2d.framework.math;

public class CubismTargetPoint {
    private float targetX, targetY, x, y;

    public void set(float x, float y) { targetX = x; targetY = y; }

    public void update(float deltaTimeSeconds) {
        float k = Math.min(1f, Math.max(0f, deltaTimeSeconds) * 8f);
        x += (targetX - x) * k;
        y += (targetY - y) * k;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
