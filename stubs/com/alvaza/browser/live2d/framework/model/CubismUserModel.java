// Stand-in for the Cubism framework's user model base (engine code, not served): holds the managers and loads json assets.
package com.alvaza.browser.live2d.framework.model;

import com.alvaza.browser.live2d.framework.effect.CubismBreath;
import com.alvaza.browser.live2d.framework.effect.CubismEyeBlink;
import com.alvaza.browser.live2d.framework.effect.CubismPose;
import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.math.CubismModelMatrix;
import com.alvaza.browser.live2d.framework.math.CubismTargetPoint;
import com.alvaza.browser.live2d.framework.motion.CubismExpressionMotion;
import com.alvaza.browser.live2d.framework.motion.CubismExpressionMotionManager;
import com.alvaza.browser.live2d.framework.motion.CubismMotion;
import com.alvaza.browser.live2d.framework.motion.CubismMotionManager;
import com.alvaza.browser.live2d.framework.motion.IBeganMotionCallback;
import com.alvaza.browser.live2d.framework.motion.IFinishedMotionCallback;
import com.alvaza.browser.live2d.framework.physics.CubismPhysics;

public abstract class CubismUserModel {
    protected CubismModel model;
    protected CubismModelMatrix modelMatrix;
    protected CubismMotionManager motionManager = new CubismMotionManager();
    protected CubismExpressionMotionManager expressionManager = new CubismExpressionMotionManager();
    protected CubismEyeBlink eyeBlink;
    protected CubismBreath breath;
    protected CubismPhysics physics;
    protected CubismPose pose;
    protected CubismTargetPoint dragManager = new CubismTargetPoint();
    protected boolean mocConsistency, motionConsistency, debugMode, isUpdated, isInitialized, lipSync = true;
    protected float dragX, dragY, opacity = 1f;
    private Object renderer;

    protected void loadModel(byte[] moc3, boolean shouldCheckMocConsistency) {
        if (moc3 == null || (shouldCheckMocConsistency && !CubismMoc.hasMocConsistency(moc3))) return;
        model = CubismModel.create(moc3);
        modelMatrix = new CubismModelMatrix(model.getCanvasWidth(), model.getCanvasHeight());
    }

    protected CubismExpressionMotion loadExpression(byte[] buffer) { return CubismExpressionMotion.create(buffer); }

    protected CubismMotion loadMotion(byte[] buffer, IFinishedMotionCallback onFinished, IBeganMotionCallback onBegan, boolean consistency) {
        CubismMotion motion = CubismMotion.create(buffer);
        if (motion != null) {
            motion.setFinishedMotionHandler(onFinished);
            motion.setBeganMotionHandler(onBegan);
        }
        return motion;
    }

    protected void loadPhysics(byte[] buffer) { physics = buffer == null ? null : CubismPhysics.create(buffer); }

    protected void loadPose(byte[] buffer) { pose = buffer == null ? null : CubismPose.create(buffer); }

    /**
     * User data is dropped here; the framework's base model parses it so it can be queried later.
     */
    protected void loadUserData(byte[] buffer) {
    }

    /** Hit when the point lies inside the canvas box (the stand-in's one drawable covers it). */
    protected boolean isHit(CubismId drawableId, float pointX, float pointY) {
        // drawableId is not used; the framework's version maps the point through the model matrix
        // and tests it against the bounds of that drawable's vertices.
        if (model == null || modelMatrix == null) return false;
        float x = modelMatrix.invertTransformX(pointX), y = modelMatrix.invertTransformY(pointY);
        return x >= 0f && x <= model.getCanvasWidth() && y >= 0f && y <= model.getCanvasHeight();
    }

    @SuppressWarnings("unchecked")
    public <T> T getRenderer() { return (T) renderer; }

    protected void setupRenderer(Object renderer) { this.renderer = renderer; }

    public void delete() {
        if (model != null) model.close();
        model = null;
    }

    public CubismModel getModel() { return model; }

    public CubismModelMatrix getModelMatrix() { return modelMatrix; }

    public float getOpacity() { return opacity; }

    public void setOpacity(float opacity) { this.opacity = opacity; }

    public void setDragging(float x, float y) { dragManager.set(x, y); }
}
