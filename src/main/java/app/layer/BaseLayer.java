/*
 * Defines the shared base for layers, which keep a source table (fromPath), a target table
 * (toPath), a visibility flag and an optional float array that drives a scale factor. Subclasses
 * supply the kind, the rendering of the layer, its paths and edges, and the per-context filter
 * state. readV2 and readValues fill the fields from a stream. hasCustomDst and applyScale then
 * read those fields.
 */
package app.layer;

import app.util2.Clock2;
import table.BaseTable;
import stream.CurveSampler;
import stream.StreamReader;
import curve.CurveFunction;
import model.RenderContext;
import filter.FilterState;

import java.io.IOException;

public abstract class BaseLayer implements CurveSampler {
    public static final int MODE_UNSET = -2;
    public static final int MODE_ABSOLUTE = 1;
    public static final int MODE_RELATIVE = 2;

    public abstract int kind();

    public abstract void render(RenderContext context, FilterState state);

    public abstract void renderPath(RenderContext context, FilterState state, float[] xtbl, float[] ytbl, int idx_left, int idx_right, int l_step);

    public abstract void renderEdge(RenderContext context, FilterState state);

    public BaseTable fromPath = null;
    public BaseTable toPath = null;
    public boolean visible = true;
    /**
     * Stays null unless readValues runs on a version 10 or later stream, and null makes applyScale
     * use a scale of 1.0.
     */
    public float[] values = null;

    public void setFromPath(BaseTable t) {
        this.fromPath = t;
    }

    public void setToPath(BaseTable t) {
        this.toPath = t;
    }

    public BaseTable getToPath() {
        return this.toPath;
    }

    public BaseTable getFromPath() {
        return this.fromPath;
    }

    public abstract FilterState newState(RenderContext context);

    @Override
    public void readV2(StreamReader reader) throws IOException {
        // The two objects are read in stream order, source first and then target, and a cast fails
        // if the stream holds any other type.
        this.fromPath = (BaseTable) reader.readObject();
        this.toPath = (BaseTable) reader.readObject();
    }

    public void readValues(StreamReader reader) throws IOException {
        // Older streams carry no values array, so the field keeps whatever it held before the
        // call.
        if (reader.version >= 10) {
            this.values = reader.readFloatArray();
        }
    }

    /**
     * Returns true only when a target is set and it is not the shared DST_BASE instance; the check
     * compares references, so another table named DST_BASE still counts as custom.
     */
    public boolean hasCustomDst() {
        BaseTable toPath = this.toPath;
        if (toPath != null) {
            // Look up the shared DST_BASE table once and cache it
            if (BaseTable.dstBase == null) {
                BaseTable base = (BaseTable) BaseTable.instances.get("DST_BASE");
                // A new DST_BASE table is stored in the shared map, so later lookups get this same
                // instance.
                if (base == null) {
                    base = new BaseTable("DST_BASE");
                    BaseTable.instances.put("DST_BASE", base);
                }
                BaseTable.dstBase = base;
            }
            if (toPath != BaseTable.dstBase) {
                return true;
            }
        }
        return false;
    }

    public void applyScale(RenderContext ctx, CurveFunction func, FilterState state, boolean[] chkDoWhat) {

        // With values present, the bezier evaluation of that array over the context and curve
        // gives the scale instead.
        state.scale = this.values == null ? 1.0f : Clock2.evaluateBezierCurve(ctx, func, chkDoWhat, this.values);

    }
}
