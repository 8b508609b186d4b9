/*
 * Samples a table of int values by multilinear interpolation, and reads that table together with
 * its key tables, interpolator and weights from a stream. readV2 must fill tableValues,
 * interpolator and weights before evaluate runs, because evaluate indexes tableValues through the
 * interpolator's index buffer and passes weights on to the elapsed-time computation. evaluate
 * writes its results into a CurveState owned by the caller, and getEndIndex and getElapsed read
 * them back. The static minValue and maxValue are shared by every curve and are widened by each
 * readV2.
 */
package anim.curve;

import graphics.BufferBase;
import table.BaseTable;
import anim.id.KeyTable;
import stream.CurveSampler;
import stream.StreamReader;
import curve.CurveFunction;
import model.RenderContext;
import app.util2.Clock2;

import java.io.IOException;

public abstract class AbstractCurve implements CurveSampler {
    public static final int DEFAULT_WINDOW = 500;

    public static final int NO_INDEX = -2;

    public static int minValue = DEFAULT_WINDOW;

    public static int maxValue = DEFAULT_WINDOW;

    public static final int ORDER_2 = 2;

    public static final int ORDER_3 = 3;

    public static final int ORDER_4 = 4;

    public CurveFunction interpolator = null;
    /**
     * Interpolation samples, read through the indices the interpolator writes, so every index it
     * produces must fall inside this array.
     */
    public int[] tableValues;
    public int sampleCount;
    public float[] weights;
    public BaseTable baseTable;
    public KeyTable inputTable;
    public KeyTable extraTable = null;

    public static int getMinValue() {
        int i = minValue;
        return i;
    }

    public static int getMaxValue() {
        int i = maxValue;
        return i;
    }

    public abstract int getDimension();

    public abstract void advance(RenderContext renderContext, CurveState state, float f);

    public abstract CurveState createState(RenderContext renderContext);

    public abstract void fillState(BufferBase buffer, RenderContext renderContext, CurveState state);

    @Override
    public void readV2(StreamReader streamReader) throws IOException {
        // These reads follow the stream layout in a fixed order; changing the order would misread
        // every later field.
        this.inputTable = (KeyTable) streamReader.readObject();
        this.baseTable = (BaseTable) streamReader.readObject();
        this.interpolator = (CurveFunction) streamReader.readObject();
        this.sampleCount = streamReader.readInt();

        // A marker comes before the length-prefixed int list, and a count of zero gives an empty
        // tableValues.
        streamReader.readMarker();
        int count = streamReader.readCount();
        int[] values = new int[count];
        int i = 0;
        while (i < count) {
            values[i] = streamReader.readInt();
            i++;
        }
        this.tableValues = values;
        this.weights = streamReader.readFloats();
        // Streams of version 11 and later carry one more object, while older ones leave extraTable
        // null.
        if (streamReader.version >= 11) {
            this.extraTable = (KeyTable) streamReader.readObject();
        }
        updateRange(this.tableValues);
    }

    private void updateRange(int[] values) {
        // minValue never exceeds maxValue, so a value below the minimum cannot also be above the
        // maximum, and one else-if is enough. For example, values {300, 800} starting from 500 and
        // 500 give minValue 300 and maxValue 800.
        for (int length = values.length - 1; length >= 0; length--) {
            int i = values[length];
            if (i < minValue) {
                minValue = i;
            } else if (i > maxValue) {
                maxValue = i;
            }
        }
    }

    public float getElapsed(RenderContext renderContext, CurveState state) {
        float f = state.elapsed;
        return f;
    }

    public int getEndIndex(RenderContext renderContext, CurveState state) {
        int i = state.endIndex;
        return i;
    }

    public void setBaseTable(BaseTable baseTable) {
        this.baseTable = baseTable;
    }

    public void setInputTable(KeyTable tableType) {
        this.inputTable = tableType;
    }

    public void setExtraTable(KeyTable tableType) {
        this.extraTable = tableType;
    }

    public void reset(RenderContext renderContext, CurveState state) {
    }

    /**
     * Returns true only when a base table is set and it is not the shared DST_BASE instance; a
     * null table gives false.
     */
    public boolean isBaseTable() {
        BaseTable table = this.baseTable;
        if (table != null) {
            // Lazily create the shared "DST_BASE" instance.
            if (BaseTable.dstBase == null) {
                BaseTable base = (BaseTable) BaseTable.instances.get("DST_BASE");
                if (base == null) {
                    base = new BaseTable("DST_BASE");
                    BaseTable.instances.put("DST_BASE", base);
                }
                BaseTable.dstBase = base;
            }
            // The comparison is by identity, so a separate table with the same name still gives
            // true.
            if (table != BaseTable.dstBase) {
                return true;
            }
        }
        return false;
    }

    public KeyTable getInputTable() {
        KeyTable tableType = this.inputTable;
        return tableType;
    }

    public BaseTable getBaseTable() {
        BaseTable table = this.baseTable;
        return table;
    }

    public KeyTable getExtraTable() {
        KeyTable tableType = this.extraTable;
        return tableType;
    }

    // Interpolates the table values over the current keys of 1 to n parameters.
    public void evaluate(RenderContext renderContext, CurveState state) {
        // The interpolator may set flags[0], and clearing it first stops a value left from an
        // earlier call from skipping the elapsed-time update.
        boolean[] flags = state.doneFlags;
        flags[0] = false;
        CurveFunction function = this.interpolator;
        int[] values = this.tableValues;
        // The returned n is the number of interpolated dimensions. After this call the index
        // buffer holds 2^n corner indices and the weight buffer holds n fractions, one per axis.
        int prepareIndices = function.prepareIndices(renderContext, flags);
        short[] indexBuffer = renderContext.indexBuffer;
        float[] weightBuffer = renderContext.weightBuffer;
        function.prepareWeights(indexBuffer, weightBuffer, prepareIndices);
        int result;
        // With no dimension, the first corner is returned unchanged. For n = 1, p0 = 10, p1 = 20
        // and t0 = 0.25, the next branch gives 10 + 10 * 0.25 = 12.5, which truncates to 12.
        if (prepareIndices <= 0) {
            result = values[indexBuffer[0]];
        } else if (prepareIndices == 1) {
            int p0 = values[indexBuffer[0]];
            int p1 = values[indexBuffer[1]];
            float t0 = weightBuffer[0];
            result = (int) ((p1 - p0) * t0 + (float) p0);
        } else if (prepareIndices == 2) {
            int p0 = values[indexBuffer[0]];
            int p1 = values[indexBuffer[1]];
            int p2 = values[indexBuffer[2]];
            int p3 = values[indexBuffer[3]];
            float t0 = weightBuffer[0];
            float t1 = weightBuffer[1];
            int a0 = (int) ((p1 - p0) * t0 + p0);
            result = (int) (((int) ((p3 - p2) * t0 + p2) - a0) * t1 + (float) a0);
        } else if (prepareIndices == 3) {
            int p0 = values[indexBuffer[0]];
            int p1 = values[indexBuffer[1]];
            int p2 = values[indexBuffer[2]];
            int p3 = values[indexBuffer[3]];
            int p4 = values[indexBuffer[4]];
            int p5 = values[indexBuffer[5]];
            int p6 = values[indexBuffer[6]];
            int p7 = values[indexBuffer[7]];
            float t0 = weightBuffer[0];
            float t1 = weightBuffer[1];
            float t2 = weightBuffer[2];
            int a0 = (int) ((p1 - p0) * t0 + p0);
            int a1 = (int) ((p5 - p4) * t0 + p4);
            int b0 = (int) (((int) ((p3 - p2) * t0 + p2) - a0) * t1 + a0);
            result = (int) (((int) (((int) ((p7 - p6) * t0 + p6) - a1) * t1 + a1) - b0) * t2 + b0);
        } else if (prepareIndices == 4) {
            int p0 = values[indexBuffer[0]];
            int p1 = values[indexBuffer[1]];
            int p2 = values[indexBuffer[2]];
            int p3 = values[indexBuffer[3]];
            int p4 = values[indexBuffer[4]];
            int p5 = values[indexBuffer[5]];
            int p6 = values[indexBuffer[6]];
            int p7 = values[indexBuffer[7]];
            int p8 = values[indexBuffer[8]];
            int p9 = values[indexBuffer[9]];
            int p10 = values[indexBuffer[10]];
            int p11 = values[indexBuffer[11]];
            int p12 = values[indexBuffer[12]];
            int p13 = values[indexBuffer[13]];
            int p14 = values[indexBuffer[14]];
            int p15 = values[indexBuffer[15]];
            float t0 = weightBuffer[0];
            float t1 = weightBuffer[1];
            float t2 = weightBuffer[2];
            float t3 = weightBuffer[3];
            int a0 = (int) ((p1 - p0) * t0 + p0);
            int a1 = (int) ((p5 - p4) * t0 + p4);
            int a2 = (int) ((p9 - p8) * t0 + p8);
            int a3 = (int) ((p13 - p12) * t0 + p12);
            int b0 = (int) (((int) ((p3 - p2) * t0 + p2) - a0) * t1 + a0);
            int b1 = (int) (((int) ((p11 - p10) * t0 + p10) - a2) * t1 + a2);
            int c0 = (int) (((int) (((int) ((p7 - p6) * t0 + p6) - a1) * t1 + a1) - b0) * t2 + b0);
            result = (int) (((int) (((int) (((int) ((p15 - p14) * t0 + p14) - a3) * t1 + a3) - b1) * t2 + b1)
                    - c0) * t3 + c0);
        } else {
            // For five or more dimensions each corner weight is built directly: a set bit k of
            // corner i chooses weightBuffer[k], and a clear bit chooses 1 - weightBuffer[k]. For n
            // = 5, corner 3 (binary 00011) gets w0 * w1 * (1 - w2) * (1 - w3) * (1 - w4).
            int size = 1 << prepareIndices;
            float[] factors = new float[size];
            for (int i = 0; i < size; i++) {
                int bits = i;
                float factor = 1.0f;
                for (int k = 0; k < prepareIndices; k++) {
                    factor *= bits % 2 == 0 ? 1.0f - weightBuffer[k] : weightBuffer[k];
                    bits /= 2;
                }
                factors[i] = factor;
            }
            float[] corners = new float[size];
            for (int i = 0; i < size; i++) {
                corners[i] = values[indexBuffer[i]];
            }
            float sum = 0.0f;
            for (int i = 0; i < size; i++) {
                sum += factors[i] * corners[i];
            }
            // This branch does not truncate intermediate values; it rounds the weighted sum by
            // adding 0.5 before the cast.
            result = (int) (sum + 0.5f);
        }
        state.endIndex = result;
        // When the flag is set, state.elapsed keeps its previous value.
        if (flags[0]) {
            return;
        }
        state.elapsed = Clock2.evaluateBezierCurve(renderContext, this.interpolator, flags, this.weights);
    }
}
