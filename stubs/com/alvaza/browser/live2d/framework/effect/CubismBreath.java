// Stand-in for the Cubism framework's breath effect (engine code, not served): a sine on the given parameters.
package com.alvaza.browser.live2d.framework.effect;

import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import java.util.ArrayList;
import java.util.List;

public class CubismBreath {
    public static class BreathParameterData {
        public final CubismId parameterId;
        public final float offset, peak, cycle, weight;

        public BreathParameterData(CubismId parameterId, float offset, float peak, float cycle, float weight) {
            this.parameterId = parameterId; this.offset = offset; this.peak = peak; this.cycle = cycle; this.weight = weight;
        }
    }

    private List<BreathParameterData> parameters = new ArrayList<>();
    private float time;

    public static CubismBreath create() { return new CubismBreath(); }

    public void setParameters(List<BreathParameterData> parameters) { this.parameters = parameters; }

    public void updateParameters(CubismModel model, float deltaTimeSeconds) {
        time += deltaTimeSeconds;
        for (BreathParameterData p : parameters) {
            float v = p.offset + p.peak * (float) Math.sin(2 * Math.PI * time / p.cycle);
            model.addParameterValue(p.parameterId, v, p.weight);
        }
    }
}
