// Stand-in for the Cubism framework's expression manager (engine code, not served): applies the current expression each frame.
package com.alvaza.browser.live2d.framework.motion;

import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import java.util.ArrayList;
import java.util.List;

public class CubismExpressionMotionManager extends CubismMotionManager {
    public static class ExpressionParameterValue {
        public CubismId parameterId;
        public float additiveValue, multiplyValue = 1f, overwriteValue;
    }

    private CubismExpressionMotion current;
    private final CubismMotionQueueEntry entry = new CubismMotionQueueEntry();

    @Override
    public int startMotionPriority(ACubismMotion motion, int priority) {
        // The priority argument is ignored and the previous expression is dropped at once, unlike
        // the Cubism framework, which fades the outgoing expression out.
        current = motion instanceof CubismExpressionMotion ? (CubismExpressionMotion) motion : null;
        entry.setMotion(current);
        return current == null ? -1 : 0;
    }

    @Override
    public boolean updateMotion(CubismModel model, float deltaTimeSeconds) {
        userTimeSeconds += deltaTimeSeconds;
        if (current == null || model == null) return false;
        List<ExpressionParameterValue> values = new ArrayList<>();
        for (CubismExpressionMotion.ExpressionParameter p : current.getExpressionParameters()) {
            ExpressionParameterValue v = new ExpressionParameterValue();
            v.parameterId = p.parameterId;
            v.overwriteValue = model.getParameterValue(p.parameterId);
            values.add(v);
        }
        current.calculateExpressionParameters(model, userTimeSeconds, entry, values, 0, 1f);
        for (ExpressionParameterValue v : values) model.setParameterValue(v.parameterId, (v.overwriteValue + v.additiveValue) * v.multiplyValue);
        return true;
    }

    @Override
    public boolean isFinished() { return current == null; }

    @Override
    public void stopAllMotions() { current = null; }
}
