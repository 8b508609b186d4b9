// Stand-in for the Cubism 2 framework's 4x4 matrix (outside code, not served): scale and translation only.
package jp.live2d.framework;

/**
 * Only tr[0], tr[5], tr[12] and tr[13] are ever changed here; the other entries keep their
 * identity values.
 */
public class L2DMatrix44 {
    protected final float[] tr = new float[16];

    public L2DMatrix44() { identity(); }

    public void identity() {
        java.util.Arrays.fill(tr, 0f);
        tr[0] = tr[5] = tr[10] = tr[15] = 1f;
    }

    public float[] getArray() { return tr; }

    public float getScaleX() { return tr[0]; }

    public float getScaleY() { return tr[5]; }

    public float transformX(float x) { return tr[0] * x + tr[12]; }

    public float transformY(float y) { return tr[5] * y + tr[13]; }

    public float invertTransformX(float x) { return (x - tr[12]) / tr[0]; }

    public float invertTransformY(float y) { return (y - tr[13]) / tr[5]; }

    public void multTranslate(float x, float y) { tr[12] += x; tr[13] += y; }

    public void translate(float x, float y) { tr[12] = x; tr[13] = y; }

    public void multScale(float x, float y) { tr[0] *= x; tr[5] *= y; tr[12] *= x; tr[13] *= y; }

    public void scale(float x, float y) { tr[0] = x; tr[5] = y; }
}
