/*
 * Holds the results of evaluating one curve for one caller, and doneFlags has one slot that the
 * interpolator can set.
 */
package anim.curve;

public class CurveState {
    public boolean active = true;

    public float elapsed;

    public int startIndex;

    public int endIndex;

    public float speed = 1.0f;

    public AbstractCurve owner;

    public float weight;

    public boolean[] doneFlags = new boolean[1];

    public CurveState(AbstractCurve owner) {
        this.owner = owner;
    }
}
