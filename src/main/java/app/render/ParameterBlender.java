package app.render;

import app.model.BlendState;

/**
 * Picks the key points around the current parameter values for a multilinear blend.
 */
public interface ParameterBlender {
    /** Number of blend axes n; may set flags[0]. */
    int prepare(BlendState state, boolean[] flags);

    /** Writes the 2^count corner indices and count weights. */
    void fill(short[] indices, float[] weights, int count);
}
