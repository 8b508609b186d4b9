// Stand-in for the Cubism 2 framework's drag target (outside code, not served): eases toward the set point.
package jp.live2d.framework;

public class L2DTargetPoint {
    private float targetX, targetY, x, y;

    public void set(float x, float y) { targetX = x; targetY = y; }

    public void update() {
        x += (targetX - x) * 0.15f;
        y += (targetY - y) * 0.15f;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
