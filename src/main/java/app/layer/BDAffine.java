/*
 * Places a layer by an affine pose and can pin that pose onto another layer that deforms space.
 * render blends the pivot poses in poses into State.pose, using the dimension count, pivot indices
 * and weights that basis supplies. renderEdge then reads that pose and, when the layer has a
 * custom destination, maps its origin through the base layer. It also measures how far the base
 * turns a short probe step, so State.resultPose carries the combined translation, rotation, scale
 * and opacity. renderPath applies resultPose, or pose when there is none, to batches of packed 2D
 * points. The static scratch arrays are shared by every instance, and each method reads them back
 * within the same call.
 */
package app.layer;

import app.id.BaseTable;
import app.io.StreamReader;
import app.log.Logger2;
import app.model.Debug;
import app.model.ModelBase;
import app.model.RenderContext;
import app.param.CurveFunction;
import app.state.FilterState;
import app.text.StringFormatter;
import util.EditTextUtils;

import java.io.IOException;
import java.util.ArrayList;

public final class BDAffine extends BaseLayer {
    /**
     * Constant true, so the layer-identity checks at the head of each method are skipped; set to
     * false, they throw AssertionError when a state whose layer is not the expected one is passed
     * in.
     */
    private static final boolean assertionsOff = true;
    /**
     * Supplies the dimension count plus the pivot indices and weights that render blends; set by
     * initialize or readV2.
     */
    public CurveFunction basis = null;
    /**
     * Pivot poses as Transform objects, looked up through the indices basis writes into
     * renderContext.pivotIndices.
     */
    public ArrayList poses = null;
    /**
     * Scratch vectors shared by all instances and calls. renderEdge passes tmpPos, tmpDelta and
     * tmpError into solveInverse, which works in tmpOrigin, tmpProbe and tmpTransformed, so
     * neither method overwrites the other's inputs. Contents only hold until the next call.
     */
    public static float[] tmpPos = new float[2];
    public static float[] tmpDelta = new float[2];
    public static float[] tmpError = new float[2];
    public static float[] tmpOrigin = new float[2];
    public static float[] tmpTransformed = new float[2];
    public static float[] tmpProbe = new float[2];
    /**
     * One-slot out-parameter for basis.calcDimensions, reset before each use; render copies it
     * into paramOutside.
     */
    public static boolean[] flags = new boolean[1];

    @Override
    public FilterState newState(RenderContext renderContext) {
        State state = new State();
        state.pose = new Transform();
        // resultPose is created only for a custom destination; renderPath falls back to pose when
        // it is null, so this choice decides which transform gets drawn.
        if (hasCustomDst()) {
            state.resultPose = new Transform();
        }
        return state;
    }

    /**
     * Starts with an empty pivot list and a freshly initialised basis; readV2 replaces both when
     * loading.
     */
    public void initialize() {
        basis = new CurveFunction();
        basis.init();
        poses = new ArrayList();
    }

    @Override
    public int kind() {
        // renderEdge of a BDAffine whose base is this layer reads this value and picks the long
        // probe step of 10 units.
        return 1;
    }

    // Finds the direction in which the base layer maps a step from src along dst
    public void solveInverse(RenderContext renderContext, BaseLayer baseLayer, FilterState filterState, float[] src, float[] dst, float[] outputRef) {
        if (!assertionsOff && baseLayer != filterState.layer) {
            throw new AssertionError();
        }
        // The origin is copied and mapped in place, so src stays untouched and can still be used
        // to build the probes.
        float[] fArr = tmpOrigin;
        fArr[0] = src[0];
        fArr[1] = src[1];

        // Initial evaluation of the base path at the input point
        baseLayer.renderPath(renderContext, filterState, fArr, fArr, 1, 0, 2);

        // Shrink the probe step until the base layer moves the point (at most 10 iterations)
        float scale = 1.0F;
        // The step shrinks tenfold each pass (1, 0.1, 0.01 and so on for ten passes), so a base
        // that flattens a large step can still move a small one; at each size the positive probe
        // is tried before the negative one.
        for (int iter = 0; iter < 10; ++iter) {
            // Probe in positive direction
            float[] fArr2 = tmpProbe;
            fArr2[0] = src[0] + (dst[0] * scale);
            fArr2[1] = src[1] + (dst[1] * scale);
            baseLayer.renderPath(renderContext, filterState, fArr2, tmpTransformed, 1, 0, 2);
            float[] transformed = tmpTransformed;
            // Result is mapped probe minus mapped origin. Example: a base that doubles
            // coordinates, src (1,1), dst (0,-10): origin maps to (2,2), probe (1,-9) to (2,-18),
            // giving (0,-20), returned at once.
            transformed[0] = transformed[0] - fArr[0];
            transformed[1] = transformed[1] - fArr[1];
            // Only an exact zero in both components counts as no movement and moves on to the next
            // probe.
            if (transformed[0] != 0.0F || transformed[1] != 0.0F) {
                outputRef[0] = transformed[0];
                outputRef[1] = transformed[1];
                return;
            }
            // Probe in negative direction
            fArr2[0] = src[0] - (dst[0] * scale);
            fArr2[1] = src[1] - (dst[1] * scale);
            baseLayer.renderPath(renderContext, filterState, fArr2, tmpTransformed, 1, 0, 2);
            // This displacement comes from the negative probe and is negated before it is
            // returned.
            transformed[0] = fArr[0] - transformed[0];
            transformed[1] = fArr[1] - transformed[1];
            // Thanks to the reversed subtraction above, this vector points along +dst, the same
            // sense as a positive-probe result.
            if (transformed[0] != 0.0F || transformed[1] != 0.0F) {
                outputRef[0] = transformed[0];
                outputRef[1] = transformed[1];
                return;
            }
            scale = (float) (((double) scale) * 0.1d);
        }

        // When all ten sizes give no movement, only this message is printed and outputRef is not
        // written.
        System.out.printf("failed to transform BDAffine＼n", new Object[0]);
    }

    /**
     * Finishes the per-frame state after render has set pose: totalScale, totalOpacity, available
     * and, with a custom destination, resultPose. It reads the base layer's state, so that state
     * must already hold this frame's values.
     */
    @Override
    public void renderEdge(RenderContext renderContext, FilterState filterState) {
        if (!assertionsOff && this != filterState.layer) {
            throw new AssertionError();
        }
        State state2 = (State) filterState;
        // Assumed available until one of the checks below clears it.
        state2.available = true;
        // Without a custom destination the layer scales by its own pose.scaleX alone and its
        // opacity is just baseOpacity.
        if (!hasCustomDst()) {
            state2.totalScale = state2.pose.scaleX;
            state2.totalOpacity = state2.baseOpacity;
            return;
        }
        BaseTable toMeshCommonBase = getToPath();
        // -2 marks an index not yet looked up, so indexOfLayer runs once per state and its result,
        // even a negative one, is cached.
        if (state2.baseIndex == -2) {
            state2.baseIndex = renderContext.indexOfLayer(toMeshCommonBase);
        }
        // A negative index means the destination was not found; because that value stays cached,
        // every later call logs and disables the layer again.
        if (state2.baseIndex < 0) {
            Logger2.log("Not supported base :: %s", toMeshCommonBase);
            state2.available = false;
            return;
        }

        BaseLayer baseLayer = (BaseLayer) renderContext.layers.get(state2.baseIndex);
        if (baseLayer == null) {
            state2.available = false;
            return;
        }

        // The base layer's state sits at the same index in layerStates; its totalScale,
        // totalOpacity, available and paramOutside feed the results below.
        FilterState filterState2 = (FilterState) renderContext.layerStates.get(state2.baseIndex);
        float[] fArr = tmpPos;
        fArr[0] = state2.pose.translateX;
        fArr[1] = state2.pose.translateY;
        // The probe points straight along -y; only its length depends on the base layer's kind.
        float[] fArr2 = tmpDelta;
        fArr2[0] = 0.0F;
        // Kind 1 bases, which include BDAffine, get length 10; kind 2 gets 10 only when the mode
        // below resolves to true, and every other case uses 0.1.
        switch (filterState2.layer.kind()) {
            case 1:
                fArr2[1] = -10.0F;
                break;
            case 2:
                Boolean bool;
                // DEFAULT_2_1 gives true only when the model draws in DRAW_2_0, DEFAULT_2_0 gives
                // true unless it draws in DRAW_2_1, and any other mode gives true only for
                // FORCE_2_0.
                if (Debug.mode == Debug.Mode.DEFAULT_2_1) {
                    bool = (renderContext.model.drawMode == ModelBase.DrawMode.DRAW_2_0 ? Boolean.TRUE : Boolean.FALSE);
                } else if (Debug.mode == Debug.Mode.DEFAULT_2_0) {
                    bool = (renderContext.model.drawMode == ModelBase.DrawMode.DRAW_2_1 ? Boolean.FALSE : Boolean.TRUE);
                } else {
                    bool = (Debug.mode == Debug.Mode.FORCE_2_0 ? Boolean.TRUE : Boolean.FALSE);
                }
                // There is no break on false, so control falls into default and sets -0.1.
                if (((boolean) bool)) {
                    fArr2[1] = -10.0F;
                    break;
                }
            default:
                fArr2[1] = -0.1F;
                break;
        }

        float[] fArr3 = tmpError;
        solveInverse(renderContext, baseLayer, filterState2, fArr, fArr2, fArr3);
        // Signed angle in radians from the mapped step to the original step. Example: the probe
        // (0,-10) has angle -π/2; if the base turns it into (10,0), angle 0, the difference is
        // -π/2.
        double acos = Math.atan2(fArr2[1], fArr2[0]) - Math.atan2(fArr3[1], fArr3[0]);
        // These loops fold the difference into [-π, π], so a gap of 3π/2 becomes -π/2 and the
        // layer turns the short way round.
        while (acos < -3.141592653589793d) {
            acos += 6.283185307179586d;
        }
        while (acos > 3.141592653589793d) {
            acos -= 6.283185307179586d;
        }
        // Only now is the origin itself mapped, in place in tmpPos; solveInverse worked on a copy,
        // so fArr still held the unmapped origin until here.
        baseLayer.renderPath(renderContext, filterState2, fArr, fArr, 1, 0, 2);
        state2.resultPose.translateX = fArr[0];
        state2.resultPose.translateY = fArr[1];
        state2.resultPose.scaleX = state2.pose.scaleX;
        state2.resultPose.scaleY = state2.pose.scaleY;
        // 57.29578 converts radians to degrees. Continuing the example, -π/2 becomes -90 and is
        // subtracted, so the result is pose.rotation + 90.
        state2.resultPose.rotation = state2.pose.rotation - ((float) acos) * 57.29578F;
        // Scale and opacity multiply down the chain: pose.scaleX 2 on a base with totalScale 0.5
        // gives 1. Only scaleX enters totalScale, while resultPose keeps both scaleX and scaleY as
        // pose had them.
        state2.totalScale = state2.pose.scaleX * filterState2.totalScale;
        state2.totalOpacity = filterState2.totalOpacity * state2.baseOpacity;
        state2.resultPose.flipX = state2.pose.flipX;
        state2.resultPose.flipY = state2.pose.flipY;
        // Available only while the base is available and its parameters are not outside their
        // range.
        state2.available = !filterState2.available ? false : !filterState2.paramOutside;
    }

    /**
     * Transforms i points packed in fArr, stepping by i3 from offset i2, and writes each result to
     * the same slots of fArr2. Both coordinates are read before either is written, so fArr and
     * fArr2 may be one array, as in the in-place calls in this class.
     */
    @Override
    public void renderPath(RenderContext renderContext, FilterState filterState, float[] fArr, float[] fArr2, int i, int i2, int i3) {
        if (!assertionsOff && this != filterState.layer) {
            throw new AssertionError();
        }
        State state2 = (State) filterState;
        // resultPose already includes the base layer's placement from renderEdge; pose is used
        // when no custom destination exists.
        Transform transform = state2.resultPose;
        if (transform == null) {
            transform = state2.pose;
        }
        // Rotation is kept in degrees; 0.017453292 converts to radians.
        float sin = (float) Math.sin(0.017453292f * transform.rotation);
        float cos = (float) Math.cos(0.017453292f * transform.rotation);
        // One uniform scale serves both axes; the pose's separate scaleX and scaleY do not enter
        // this mapping.
        float f = state2.totalScale;
        float f2 = transform.flipX ? -1 : 1;
        float f3 = transform.flipY ? -1 : 1;
        // Rotation-times-scale matrix, with flipX negating the column for x and flipY the column
        // for y. Example: rotation 90, totalScale 2, no flips, translate (5,5): f4 0, f5 -2, f6 2,
        // f7 0, so point (1,0) lands on (5,7).
        float f4 = f * cos * f2;
        float f5 = (-f) * sin * f3;
        float f6 = f * sin * f2;
        float f7 = f * cos * f3;
        float f8 = transform.translateX;
        float f9 = transform.translateY;
        // The bound is i * i3; with i 1, i2 0 and i3 2 the loop runs once, over indices 0 and 1.
        int end = i * i3;
        for (int i4 = i2; i4 < end; i4 += i3) {
            float f10 = fArr[i4];
            float f11 = fArr[i4 + 1];
            fArr2[i4] = (f11 * f5) + (f10 * f4) + f8;
            fArr2[i4 + 1] = (f11 * f7) + (f10 * f6) + f9;
        }
    }

    /**
     * Rebuilds pose from the pivot poses only when basis reports a change; otherwise the pose from
     * the previous call stays as it was.
     */
    @Override
    public void render(RenderContext renderContext, FilterState filterState) {
        if (!assertionsOff && this != filterState.layer) {
            throw new AssertionError();
        }
        State state2 = (State) filterState;
        if (!this.basis.needsUpdate(renderContext)) {
            return;
        }
        boolean[] zArr = flags;
        zArr[0] = false;
        // calcDimensions returns how many parameters take part in the blend and sets flags[0] when
        // a parameter lies outside its range.
        int dimensions = this.basis.calcDimensions(renderContext, zArr);
        filterState.paramOutside = zArr[0];
        applyScale(renderContext, this.basis, filterState, zArr);

        // Interpolate the pose between the pivot poses around the current parameter values
        short[] sArr = renderContext.pivotIndices;
        float[] fArr = renderContext.pivotWeights;
        // The cases below read 2^dimensions entries of sArr and dimensions entries of fArr, so
        // calcWeights has to fill at least that many.
        this.basis.calcWeights(sArr, fArr, dimensions);

        Transform transform;
        // Zero dimensions: the single pivot pose is copied whole.
        if (dimensions <= 0) {
            state2.pose.copyFrom((Transform) this.poses.get(sArr[0]));
        } else if (dimensions == 1) {
            Transform transform2 = (Transform) this.poses.get(sArr[0]);
            Transform transform3 = (Transform) this.poses.get(sArr[1]);
            float f3 = fArr[0];
            transform = state2.pose;
            transform.translateX = EditTextUtils.interpolate(transform3.translateX, transform2.translateX, f3, transform2.translateX);
            transform.translateY = EditTextUtils.interpolate(transform3.translateY, transform2.translateY, f3, transform2.translateY);
            transform.scaleX = EditTextUtils.interpolate(transform3.scaleX, transform2.scaleX, f3, transform2.scaleX);
            transform.scaleY = EditTextUtils.interpolate(transform3.scaleY, transform2.scaleY, f3, transform2.scaleY);
            transform.rotation = EditTextUtils.interpolate(transform3.rotation, transform2.rotation, f3, transform2.rotation);
        } else if (dimensions == 2) {
            Transform transform2 = (Transform) this.poses.get(sArr[0]);
            Transform transform3 = (Transform) this.poses.get(sArr[1]);
            Transform transform4 = (Transform) this.poses.get(sArr[2]);
            Transform transform5 = (Transform) this.poses.get(sArr[3]);
            float f4 = fArr[0];
            float f5 = fArr[1];
            float tx0 = EditTextUtils.interpolate(transform3.translateX, transform2.translateX, f4, transform2.translateX);
            float tx1 = EditTextUtils.interpolate(transform5.translateX, transform4.translateX, f4, transform4.translateX);
            transform = state2.pose;
            transform.translateX = EditTextUtils.interpolate(tx1, tx0, f5, tx0);
            float ty0 = EditTextUtils.interpolate(transform3.translateY, transform2.translateY, f4, transform2.translateY);
            transform.translateY = ((transform5.translateY - transform4.translateY) * f4 + transform4.translateY - ty0) * f5 + ty0;
            float sx0 = EditTextUtils.interpolate(transform3.scaleX, transform2.scaleX, f4, transform2.scaleX);
            transform.scaleX = ((transform5.scaleX - transform4.scaleX) * f4 + transform4.scaleX - sx0) * f5 + sx0;
            float sy0 = EditTextUtils.interpolate(transform3.scaleY, transform2.scaleY, f4, transform2.scaleY);
            transform.scaleY = ((transform5.scaleY - transform4.scaleY) * f4 + transform4.scaleY - sy0) * f5 + sy0;
            float rot0 = EditTextUtils.interpolate(transform3.rotation, transform2.rotation, f4, transform2.rotation);
            transform.rotation = ((transform5.rotation - transform4.rotation) * f4 + transform4.rotation - rot0) * f5 + rot0;
        } else if (dimensions == 3) {
            Transform transform2 = (Transform) this.poses.get(sArr[0]);
            Transform transform3 = (Transform) this.poses.get(sArr[1]);
            Transform transform4 = (Transform) this.poses.get(sArr[2]);
            Transform transform5 = (Transform) this.poses.get(sArr[3]);
            Transform transform6 = (Transform) this.poses.get(sArr[4]);
            Transform transform7 = (Transform) this.poses.get(sArr[5]);
            Transform transform8 = (Transform) this.poses.get(sArr[6]);
            Transform transform9 = (Transform) this.poses.get(sArr[7]);
            float f6 = fArr[0];
            float f7 = fArr[1];
            float f8 = fArr[2];
            float tx0 = EditTextUtils.interpolate(transform3.translateX, transform2.translateX, f6, transform2.translateX);
            float tx1 = EditTextUtils.interpolate(transform5.translateX, transform4.translateX, f6, transform4.translateX);
            float tx2 = EditTextUtils.interpolate(transform7.translateX, transform6.translateX, f6, transform6.translateX);
            float tx3 = EditTextUtils.interpolate(transform9.translateX, transform8.translateX, f6, transform8.translateX);
            transform = state2.pose;
            // inv8 is the weight handed to interpolateScaled for the lower half, pivots 0 to 3.
            float inv8 = 1.0f - f8;
            transform.translateX = ((tx3 - tx2) * f7 + tx2) * f8 + StringFormatter.interpolateScaled(tx1, tx0, f7, tx0, inv8);
            float ty0 = EditTextUtils.interpolate(transform3.translateY, transform2.translateY, f6, transform2.translateY);
            float ty1 = EditTextUtils.interpolate(transform5.translateY, transform4.translateY, f6, transform4.translateY);
            float ty2 = EditTextUtils.interpolate(transform7.translateY, transform6.translateY, f6, transform6.translateY);
            float ty3 = EditTextUtils.interpolate(transform9.translateY, transform8.translateY, f6, transform8.translateY);
            transform.translateY = ((ty3 - ty2) * f7 + ty2) * f8 + StringFormatter.interpolateScaled(ty1, ty0, f7, ty0, inv8);
            float sx0 = EditTextUtils.interpolate(transform3.scaleX, transform2.scaleX, f6, transform2.scaleX);
            float sx1 = EditTextUtils.interpolate(transform5.scaleX, transform4.scaleX, f6, transform4.scaleX);
            float sx2 = EditTextUtils.interpolate(transform7.scaleX, transform6.scaleX, f6, transform6.scaleX);
            float sx3 = EditTextUtils.interpolate(transform9.scaleX, transform8.scaleX, f6, transform8.scaleX);
            transform.scaleX = ((sx3 - sx2) * f7 + sx2) * f8 + StringFormatter.interpolateScaled(sx1, sx0, f7, sx0, inv8);
            float sy0 = EditTextUtils.interpolate(transform3.scaleY, transform2.scaleY, f6, transform2.scaleY);
            float sy1 = EditTextUtils.interpolate(transform5.scaleY, transform4.scaleY, f6, transform4.scaleY);
            float sy2 = EditTextUtils.interpolate(transform7.scaleY, transform6.scaleY, f6, transform6.scaleY);
            float sy3 = EditTextUtils.interpolate(transform9.scaleY, transform8.scaleY, f6, transform8.scaleY);
            transform.scaleY = ((sy3 - sy2) * f7 + sy2) * f8 + StringFormatter.interpolateScaled(sy1, sy0, f7, sy0, inv8);
            float rot0 = EditTextUtils.interpolate(transform3.rotation, transform2.rotation, f6, transform2.rotation);
            float rot1 = EditTextUtils.interpolate(transform5.rotation, transform4.rotation, f6, transform4.rotation);
            float rot2 = EditTextUtils.interpolate(transform7.rotation, transform6.rotation, f6, transform6.rotation);
            float rot3 = EditTextUtils.interpolate(transform9.rotation, transform8.rotation, f6, transform8.rotation);
            transform.rotation = ((rot3 - rot2) * f7 + rot2) * f8 + StringFormatter.interpolateScaled(rot1, rot0, f7, rot0, inv8);
        } else if (dimensions == 4) {
            Transform transform2 = (Transform) this.poses.get(sArr[0]);
            Transform transform3 = (Transform) this.poses.get(sArr[1]);
            Transform transform4 = (Transform) this.poses.get(sArr[2]);
            Transform transform5 = (Transform) this.poses.get(sArr[3]);
            Transform transform6 = (Transform) this.poses.get(sArr[4]);
            Transform transform7 = (Transform) this.poses.get(sArr[5]);
            Transform transform8 = (Transform) this.poses.get(sArr[6]);
            Transform transform9 = (Transform) this.poses.get(sArr[7]);
            Transform transform10 = (Transform) this.poses.get(sArr[8]);
            Transform transform11 = (Transform) this.poses.get(sArr[9]);
            Transform transform12 = (Transform) this.poses.get(sArr[10]);
            Transform transform13 = (Transform) this.poses.get(sArr[11]);
            Transform transform14 = (Transform) this.poses.get(sArr[12]);
            Transform transform15 = (Transform) this.poses.get(sArr[13]);
            Transform transform16 = (Transform) this.poses.get(sArr[14]);
            Transform transform17 = (Transform) this.poses.get(sArr[15]);
            float f9 = fArr[0];
            float f10 = fArr[1];
            float f11 = fArr[2];
            float f12 = fArr[3];
            float tx0 = EditTextUtils.interpolate(transform3.translateX, transform2.translateX, f9, transform2.translateX);
            float tx1 = EditTextUtils.interpolate(transform5.translateX, transform4.translateX, f9, transform4.translateX);
            float tx2 = EditTextUtils.interpolate(transform7.translateX, transform6.translateX, f9, transform6.translateX);
            float tx3 = EditTextUtils.interpolate(transform9.translateX, transform8.translateX, f9, transform8.translateX);
            float tx4 = EditTextUtils.interpolate(transform11.translateX, transform10.translateX, f9, transform10.translateX);
            float tx5 = EditTextUtils.interpolate(transform13.translateX, transform12.translateX, f9, transform12.translateX);
            float tx6 = EditTextUtils.interpolate(transform15.translateX, transform14.translateX, f9, transform14.translateX);
            float tx7 = EditTextUtils.interpolate(transform17.translateX, transform16.translateX, f9, transform16.translateX);
            transform = state2.pose;
            float inv12 = 1.0f - f12;
            float inv11 = 1.0f - f11;
            // lowX already carries its inv12 factor, so adding it to the upper part times f12
            // completes the blend.
            float lowX = (((tx3 - tx2) * f10 + tx2) * f11 + StringFormatter.interpolateScaled(tx1, tx0, f10, tx0, inv11)) * inv12;
            transform.translateX = (((tx7 - tx6) * f10 + tx6) * f11 + StringFormatter.interpolateScaled(tx5, tx4, f10, tx4, inv11)) * f12 + lowX;
            float ty0 = EditTextUtils.interpolate(transform3.translateY, transform2.translateY, f9, transform2.translateY);
            float ty1 = EditTextUtils.interpolate(transform5.translateY, transform4.translateY, f9, transform4.translateY);
            float ty2 = EditTextUtils.interpolate(transform7.translateY, transform6.translateY, f9, transform6.translateY);
            float ty3 = EditTextUtils.interpolate(transform9.translateY, transform8.translateY, f9, transform8.translateY);
            float ty4 = EditTextUtils.interpolate(transform11.translateY, transform10.translateY, f9, transform10.translateY);
            float ty5 = EditTextUtils.interpolate(transform13.translateY, transform12.translateY, f9, transform12.translateY);
            float ty6 = EditTextUtils.interpolate(transform15.translateY, transform14.translateY, f9, transform14.translateY);
            float ty7 = EditTextUtils.interpolate(transform17.translateY, transform16.translateY, f9, transform16.translateY);
            float lowY = (((ty3 - ty2) * f10 + ty2) * f11 + StringFormatter.interpolateScaled(ty1, ty0, f10, ty0, inv11)) * inv12;
            transform.translateY = (((ty7 - ty6) * f10 + ty6) * f11 + StringFormatter.interpolateScaled(ty5, ty4, f10, ty4, inv11)) * f12 + lowY;
            float sx0 = EditTextUtils.interpolate(transform3.scaleX, transform2.scaleX, f9, transform2.scaleX);
            float sx1 = EditTextUtils.interpolate(transform5.scaleX, transform4.scaleX, f9, transform4.scaleX);
            float sx2 = EditTextUtils.interpolate(transform7.scaleX, transform6.scaleX, f9, transform6.scaleX);
            float sx3 = EditTextUtils.interpolate(transform9.scaleX, transform8.scaleX, f9, transform8.scaleX);
            float sx4 = EditTextUtils.interpolate(transform11.scaleX, transform10.scaleX, f9, transform10.scaleX);
            float sx5 = EditTextUtils.interpolate(transform13.scaleX, transform12.scaleX, f9, transform12.scaleX);
            float sx6 = EditTextUtils.interpolate(transform15.scaleX, transform14.scaleX, f9, transform14.scaleX);
            float sx7 = EditTextUtils.interpolate(transform17.scaleX, transform16.scaleX, f9, transform16.scaleX);
            float lowScaleX = (((sx3 - sx2) * f10 + sx2) * f11 + StringFormatter.interpolateScaled(sx1, sx0, f10, sx0, inv11)) * inv12;
            transform.scaleX = (((sx7 - sx6) * f10 + sx6) * f11 + StringFormatter.interpolateScaled(sx5, sx4, f10, sx4, inv11)) * f12 + lowScaleX;
            float sy0 = EditTextUtils.interpolate(transform3.scaleY, transform2.scaleY, f9, transform2.scaleY);
            float sy1 = EditTextUtils.interpolate(transform5.scaleY, transform4.scaleY, f9, transform4.scaleY);
            float sy2 = EditTextUtils.interpolate(transform7.scaleY, transform6.scaleY, f9, transform6.scaleY);
            float sy3 = EditTextUtils.interpolate(transform9.scaleY, transform8.scaleY, f9, transform8.scaleY);
            float sy4 = EditTextUtils.interpolate(transform11.scaleY, transform10.scaleY, f9, transform10.scaleY);
            float sy5 = EditTextUtils.interpolate(transform13.scaleY, transform12.scaleY, f9, transform12.scaleY);
            float sy6 = EditTextUtils.interpolate(transform15.scaleY, transform14.scaleY, f9, transform14.scaleY);
            float sy7 = EditTextUtils.interpolate(transform17.scaleY, transform16.scaleY, f9, transform16.scaleY);
            float lowScaleY = (((sy3 - sy2) * f10 + sy2) * f11 + StringFormatter.interpolateScaled(sy1, sy0, f10, sy0, inv11)) * inv12;
            transform.scaleY = (((sy7 - sy6) * f10 + sy6) * f11 + StringFormatter.interpolateScaled(sy5, sy4, f10, sy4, inv11)) * f12 + lowScaleY;
            float rot0 = EditTextUtils.interpolate(transform3.rotation, transform2.rotation, f9, transform2.rotation);
            float rot1 = EditTextUtils.interpolate(transform5.rotation, transform4.rotation, f9, transform4.rotation);
            float rot2 = EditTextUtils.interpolate(transform7.rotation, transform6.rotation, f9, transform6.rotation);
            float rot3 = EditTextUtils.interpolate(transform9.rotation, transform8.rotation, f9, transform8.rotation);
            float rot4 = EditTextUtils.interpolate(transform11.rotation, transform10.rotation, f9, transform10.rotation);
            float rot5 = EditTextUtils.interpolate(transform13.rotation, transform12.rotation, f9, transform12.rotation);
            float rot6 = EditTextUtils.interpolate(transform15.rotation, transform14.rotation, f9, transform14.rotation);
            float rot7 = EditTextUtils.interpolate(transform17.rotation, transform16.rotation, f9, transform16.rotation);
            float lowRotation = (((rot3 - rot2) * f10 + rot2) * f11 + StringFormatter.interpolateScaled(rot1, rot0, f10, rot0, inv11)) * inv12;
            transform.rotation = (((rot7 - rot6) * f10 + rot6) * f11 + StringFormatter.interpolateScaled(rot5, rot4, f10, rot4, inv11)) * f12 + lowRotation;
        } else {
            // General case: weighted sum over all 2^n pivot poses
            int pivotCount = (int) Math.pow(2.0d, (double) dimensions);
            // Five dimensions give 32 pivots; the weight and pose arrays here are allocated on
            // every call that reaches this branch.
            float[] fArr2 = new float[pivotCount];
            int i = 0;
            while (i < pivotCount) {
                float f13 = 1.0f;
                // Bit k of the pivot number picks fArr[k] when set and 1 - fArr[k] when clear,
                // matching the pairing of the fixed cases. Example with 5 dimensions, pivot 5
                // (00101): fArr[0]*(1-fArr[1])*fArr[2]*(1-fArr[3])*(1-fArr[4]). All 2^n products
                // sum to 1 for any weights.
                for (int i2 = i, i3 = 0; i3 < dimensions; i3++) {
                    f13 *= (i2 % 2 == 0 ? 1.0f - fArr[i3] : fArr[i3]);
                    i2 /= 2;
                }
                fArr2[i] = f13;
                i++;
            }

            Transform[] transformArr = new Transform[pivotCount];
            for (int i4 = 0; i4 < pivotCount; i4++) {
                transformArr[i4] = (Transform) this.poses.get(sArr[i4]);
            }

            // Running weighted sums for translateX, translateY, scaleX, scaleY and rotation.
            float f14 = 0.0f;
            float f15 = 0.0f;
            float f16 = 0.0f;
            float f17 = 0.0f;
            float f18 = 0.0f;
            for (int i5 = 0; i5 < pivotCount; i5++) {
                float f19 = fArr2[i5];
                Transform transform18 = transformArr[i5];
                f14 += transform18.translateX * f19;
                f15 += transform18.translateY * f19;
                f16 += transform18.scaleX * f19;
                f17 += transform18.scaleY * f19;
                f18 += f19 * transform18.rotation;
            }

            transform = state2.pose;
            transform.translateX = f14;
            transform.translateY = f15;
            transform.scaleX = f16;
            transform.scaleY = f17;
            transform.rotation = f18;
        }

        // flip overwrites at last
        Transform transform19 = (Transform) this.poses.get(sArr[0]);
        // Flips are never blended: in every branch above they end up taken from pivot sArr[0].
        transform = state2.pose;
        transform.flipX = transform19.flipX;
        transform.flipY = transform19.flipY;
    }

    @Override
    public void readV2(StreamReader streamReader) throws IOException {
        // Read order is inherited fields, basis, poses, then readValues; it must match the stream
        // layout, or every later object is read from the wrong position.
        super.readV2(streamReader);
        // The casts throw ClassCastException when the stream holds a different type at these
        // positions.
        this.basis = (CurveFunction) streamReader.readObject();
        this.poses = (ArrayList) streamReader.readObject();
        super.readValues(streamReader);
    }

    /**
     * Per-context state for this layer; as an inner class it is bound to the enclosing BDAffine,
     * which the constructor passes up as its layer.
     */
    public final class State extends FilterState {
        /**
         * -2 means the base index has not been looked up; renderEdge replaces it with
         * indexOfLayer's result, and a negative value disables the layer.
         */
        public int baseIndex = -2;
        /**
         * Local pose written by render from the pivot poses.
         */
        public Transform pose = null;
        /**
         * Pose after placement on the base layer, written by renderEdge; stays null when newState
         * saw no custom destination.
         */
        public Transform resultPose = null;

        public State() {
            super(BDAffine.this);
        }
    }

}
