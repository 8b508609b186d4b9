// Stand-in for the Cubism framework's exp3.json expression (engine code, not served): parses Parameters and blends them.
package com.alvaza.browser.live2d.framework.motion;

import com.alvaza.browser.live2d.framework.CubismFramework;
import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class CubismExpressionMotion extends ACubismMotion {
    public enum ExpressionBlendType { ADD, MULTIPLY, OVERWRITE }

    public static class ExpressionParameter {
        public CubismId parameterId;
        public ExpressionBlendType blendType;
        public float value;
    }

    private final List<ExpressionParameter> parameters = new ArrayList<>();

    /** Null when the buffer is not exp3.json. */
    public static CubismExpressionMotion create(byte[] buffer) {
        try {
            JSONObject json = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
            CubismExpressionMotion e = new CubismExpressionMotion();
            e.loop = true;
            e.fadeInSeconds = (float) json.optDouble("FadeInTime", 1);
            e.fadeOutSeconds = (float) json.optDouble("FadeOutTime", 1);
            JSONArray params = json.optJSONArray("Parameters");
            for (int i = 0; params != null && i < params.length(); i++) {
                JSONObject p = params.getJSONObject(i);
                ExpressionParameter ep = new ExpressionParameter();
                String id = p.getString("Id");
                ep.parameterId = CubismFramework.getIdManager() != null ? CubismFramework.getIdManager().getId(id) : new CubismId(id);
                ep.value = (float) p.optDouble("Value", 0);
                String blend = p.optString("Blend", "Add");
                ep.blendType = "Multiply".equals(blend) ? ExpressionBlendType.MULTIPLY
                        : "Overwrite".equals(blend) ? ExpressionBlendType.OVERWRITE : ExpressionBlendType.ADD;
                e.parameters.add(ep);
            }
            return e;
        } catch (Exception ex) {
            return null;
        }
    }

    public List<ExpressionParameter> getExpressionParameters() { return parameters; }

    /** Writes this expression's share into the matching values: add, multiply or overwrite, scaled by weight. */
    public void calculateExpressionParameters(CubismModel model, float userTimeSeconds, CubismMotionQueueEntry entry,
                                              List<CubismExpressionMotionManager.ExpressionParameterValue> values,
                                              int expressionIndex, float weight) {
        // userTimeSeconds, entry and expressionIndex go unused and the given weight is applied as
        // it is, unlike the Cubism framework, which derives a fade weight from the entry's timing;
        // each parameter is checked against every value by id, so an Id listed twice is applied
        // twice.
        for (ExpressionParameter p : parameters) {
            for (CubismExpressionMotionManager.ExpressionParameterValue v : values) {
                if (!p.parameterId.equals(v.parameterId)) continue;
                switch (p.blendType) {
                    case ADD: v.additiveValue += p.value * weight; break;
                    case MULTIPLY: v.multiplyValue *= 1f + (p.value - 1f) * weight; break;
                    default: v.overwriteValue = v.overwriteValue * (1f - weight) + p.value * weight; break;
                }
            }
        }
    }
}
