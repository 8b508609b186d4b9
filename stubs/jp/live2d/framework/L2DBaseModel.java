// Stand-in for the Cubism 2 framework's model base (outside code, not served): loads through the platform manager, keeps managers.
package jp.live2d.framework;

import java.util.HashMap;
import java.util.Map;
import model.ModelBase;
import motion.Motion;

public class L2DBaseModel {
    protected ModelBase live2DModel;
    protected L2DModelMatrix modelMatrix;
    protected L2DMotionManager mainMotionManager = new L2DMotionManager();
    protected L2DMotionManager expressionManager = new L2DMotionManager();
    protected Map<String, Motion> expressions = new HashMap<>();
    protected L2DEyeBlink eyeBlink;
    protected L2DPhysics physics;
    protected L2DPose pose;
    protected float alpha = 1f, accAlpha, accelX, accelY, accelZ, dragX, dragY, lipSyncValue;
    protected boolean debugMode, initialized, updating, lipSync;
    /** Monotonic milliseconds (System.nanoTime based), the clock the model update measures against. */
    protected long startTimeMSec = System.nanoTime() / 1000000L;

    private static byte[] bytes(String path) {
        IPlatformManager pm = Live2DFramework.getPlatformManager();
        return pm == null ? null : pm.loadBytes(path);
    }

    public void loadModelData(String path) {
        IPlatformManager pm = Live2DFramework.getPlatformManager();
        live2DModel = pm == null ? null : pm.loadLive2DModel(path);
        if (live2DModel == null) return;
        modelMatrix = new L2DModelMatrix(live2DModel.getCanvasWidth(), live2DModel.getCanvasHeight());
        modelMatrix.setWidth(2f);
        modelMatrix.setCenterPosition(0f, 0f);
    }

    public void loadExpression(String name, String path) {
        byte[] data = bytes(path);
        Motion m = data == null ? null : Motion.loadExpression(data);
        if (m != null) expressions.put(name, m);
    }

    public Motion loadMotion(String name, String path) {
        byte[] data = bytes(path);
        return data == null ? null : Motion.loadMotion(data);
    }

    /**
     * In this stub a readable file only yields an empty L2DPhysics and its contents are ignored,
     * whereas the real framework parses the physics JSON; loadPose below does the same with
     * L2DPose.
     */
    public void loadPhysics(String path) { physics = bytes(path) == null ? null : new L2DPhysics(); }

    public void loadPose(String path) { pose = bytes(path) == null ? null : new L2DPose(); }

    /** Hit when the point lies in the model's canvas box (the stand-in knows no drawable shapes). */
    public boolean hitTestSimple(String drawId, float testX, float testY) {
        if (live2DModel == null || modelMatrix == null) return false;
        float x = modelMatrix.invertTransformX(testX), y = modelMatrix.invertTransformY(testY);
        return x >= 0 && x <= live2DModel.getCanvasWidth() && y >= 0 && y <= live2DModel.getCanvasHeight();
    }

    public ModelBase getLive2DModel() { return live2DModel; }

    public L2DModelMatrix getModelMatrix() { return modelMatrix; }

    public boolean isInitialized() { return initialized; }

    public boolean isUpdating() { return updating; }

    public void setDrag(float x, float y) { dragX = x; dragY = y; }

    public void setAccel(float x, float y, float z) { accelX = x; accelY = y; accelZ = z; }

    public void setAlpha(float a) { alpha = a; }

    public float getAlpha() { return alpha; }
}
