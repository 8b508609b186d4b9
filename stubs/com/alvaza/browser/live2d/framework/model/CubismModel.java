// Stand-in for the Cubism framework's model (engine code, not served): an open parameter table on a fixed 1x1 canvas, one drawable.
package com.alvaza.browser.live2d.framework.model;

import com.alvaza.browser.live2d.framework.id.CubismId;
import java.util.ArrayList;
import java.util.List;

public class CubismModel {
    private final com.live2d.sdk.cubism.core.CubismModel nativeModel = new com.live2d.sdk.cubism.core.CubismModel();
    private final List<CubismId> ids = new ArrayList<>();
    private float[] values = new float[16];
    private float[] saved = new float[0];
    private final CubismId drawableId = new CubismId("ArtMesh");

    public com.live2d.sdk.cubism.core.CubismModel getNativeModel() { return nativeModel; }

    public void close() { nativeModel.close(); }

    private int index(CubismId id) {
        int i = ids.indexOf(id);
        if (i < 0) {
            ids.add(id);
            i = ids.size() - 1;
            if (i >= values.length) values = java.util.Arrays.copyOf(values, values.length * 2);
        }
        return i;
    }

    public int getParameterCount() { return ids.size(); }

    public CubismId getParameterId(int index) { return ids.get(index); }

    public float getParameterValue(int index) { return index >= 0 && index < ids.size() ? values[index] : 0f; }

    public float getParameterValue(CubismId id) { return values[index(id)]; }

    public void setParameterValue(int index, float value) { if (index >= 0 && index < ids.size()) values[index] = value; }

    public void setParameterValue(CubismId id, float value) { setParameterValue(id, value, 1f); }

    public void setParameterValue(CubismId id, float value, float weight) {
        int i = index(id);
        values[i] = weight == 1f ? value : values[i] * (1f - weight) + value * weight;
    }

    public void addParameterValue(CubismId id, float value) { addParameterValue(id, value, 1f); }

    public void addParameterValue(CubismId id, float value, float weight) { values[index(id)] += value * weight; }

    public void multiplyParameterValue(CubismId id, float value, float weight) {
        int i = index(id);
        values[i] *= 1f + (value - 1f) * weight;
    }

    public void saveParameters() { saved = java.util.Arrays.copyOf(values, ids.size()); }

    public void loadParameters() { System.arraycopy(saved, 0, values, 0, Math.min(saved.length, ids.size())); }

    /**
     * This is empty here; the framework's update writes the parameter values into the core model
     * and recomputes the drawables.
     */
    public void update() {
    }

    public float getModelOpacity() { return 1f; }

    public float getCanvasWidth() { return 1f; }

    public float getCanvasHeight() { return 1f; }

    public float getCanvasWidthPixel() { return 1000f; }

    public float getCanvasHeightPixel() { return 1000f; }

    public float getPixelPerUnit() { return 1000f; }

    public int getDrawableCount() { return 1; }

    public CubismId getDrawableId(int index) { return drawableId; }

    public boolean getDrawableDynamicFlagIsVisible(int index) { return true; }

    public float getDrawableOpacity(int index) { return 1f; }

    /** One quad over the whole canvas, in model units around the centre. */
    public float[] getDrawableVertexPositions(int index) {
        return new float[] {-0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f};
    }

    /**
     * The moc3 bytes are ignored, so every model gets the same fixed 1x1 canvas and single
     * drawable; the framework builds these from the moc3 data.
     */
    static CubismModel create(byte[] moc3) {
        return new CubismModel();
    }
}
