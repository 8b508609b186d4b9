// Stand-in for the Cubism 2 core's parameter pivot function (proprietary engine, not served); blends through Clock2's ParameterBlender.
package curve;

import app.model.BlendState;
import app.render.ParameterBlender;
import model.RenderContext;

public abstract class CurveFunction implements ParameterBlender {
    public abstract int prepareIndices(RenderContext context, boolean[] flags);

    public abstract void prepareWeights(short[] indices, float[] weights, int count);

    @Override
    public int prepare(BlendState state, boolean[] flags) { return prepareIndices((RenderContext) state, flags); }

    @Override
    public void fill(short[] indices, float[] weights, int count) { prepareWeights(indices, weights, count); }
}
