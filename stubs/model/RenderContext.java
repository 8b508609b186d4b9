// Stand-in for the Cubism 2 core's model context (proprietary engine, not served): an open parameter table and empty draw lists.
package model;

import app.model.BlendState;
import java.util.ArrayList;
import java.util.List;

public class RenderContext extends BlendState {
    public final List<String> paramIds = new ArrayList<>();
    public final List<Object> partsIds = new ArrayList<>();
    public float[] params = new float[0], savedParams = new float[0], prevParams = new float[0];
    public float[] partsOpacity = new float[0];
    public boolean[] dirty = new boolean[0];
    public List<Object> layers = new ArrayList<>(), curves = new ArrayList<>(), states = new ArrayList<>(), filters = new ArrayList<>();
    public List<Object> drawDataList = new ArrayList<>(), drawContextList = new ArrayList<>(), partsDataList = new ArrayList<>();
    public short[] heads, tails, links, drawOrder, nextDrawIndex;
    public short[] indexBuffer = indices = new short[64];
    public float[] weightBuffer = weights = new float[8];
    public boolean needsUpdate = true;

    /** The index of a parameter id, added (value 0) on first use. */
    public int indexOfParam(String id) {
        int i = paramIds.indexOf(id);
        if (i >= 0) return i;
        paramIds.add(id);
        int n = paramIds.size();
        params = java.util.Arrays.copyOf(params, n);
        prevParams = java.util.Arrays.copyOf(prevParams, n);
        dirty = java.util.Arrays.copyOf(dirty, n);
        return n - 1;
    }

    /** The index of a part, or -1 when the model has no such part. */
    public int indexOfParts(Object partsId) {
        return partsIds.indexOf(partsId);
    }
}
