// Stand-in for the Cubism 2 core's deformer state types (proprietary engine, not served).
package curve;

import anim.curve.CurveState;

public class CurveTypes {
    public static class Sampled extends CurveState {
        public float[] primaryTable, fallbackTable;

        public Sampled() { super(null); }
    }
}
