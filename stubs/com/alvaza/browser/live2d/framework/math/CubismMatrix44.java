// Stand-in for the Cubism framework's 4x4 matrix (engine code, not served): plain affine math on a 16-float array.
package com.alvaza.browser.live2d.framework.math;

public class CubismMatrix44 {
    protected final float[] tr = new float[16];

    protected CubismMatrix44() { loadIdentity(); }

    public static CubismMatrix44 create() { return new CubismMatrix44(); }

    /** dst = a * b (row-vector order: a is applied first); dst may be a or b. */
    public static void multiply(float[] a, float[] b, float[] dst) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                float s = 0;
                for (int k = 0; k < 4; k++) s += a[i * 4 + k] * b[k * 4 + j];
                r[i * 4 + j] = s;
            }
        System.arraycopy(r, 0, dst, 0, 16);
    }

    public void loadIdentity() {
        java.util.Arrays.fill(tr, 0f);
        tr[0] = tr[5] = tr[10] = tr[15] = 1f;
    }

    public float[] getArray() { return tr; }

    public void setMatrix(float[] m) { System.arraycopy(m, 0, tr, 0, 16); }

    public float getScaleX() { return tr[0]; }

    public float getScaleY() { return tr[5]; }

    public float getTranslateX() { return tr[12]; }

    public float getTranslateY() { return tr[13]; }

    public float transformX(float x) { return tr[0] * x + tr[12]; }

    public float transformY(float y) { return tr[5] * y + tr[13]; }

    public float invertTransformX(float x) { return (x - tr[12]) / tr[0]; }

    public float invertTransformY(float y) { return (y - tr[13]) / tr[5]; }

    public void scale(float x, float y) { tr[0] = x; tr[5] = y; }

    public void translate(float x, float y) { tr[12] = x; tr[13] = y; }

    public void translateX(float x) { tr[12] = x; }

    public void translateY(float y) { tr[13] = y; }

    public void scaleRelative(float x, float y) {
        float[] m = new float[16];
        m[0] = x; m[5] = y; m[10] = 1f; m[15] = 1f;
        multiply(m, tr, tr);
    }

    public void translateRelative(float x, float y) {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        m[12] = x; m[13] = y;
        multiply(m, tr, tr);
    }
}
