package app.model;

/**
 * Buffers a ParameterBlender fills for one blend: 2^n corner indices and one weight per axis.
 */
public class BlendState {
    public short[] indices;
    public float[] weights;
}
