// Stand-in for the Cubism 2 framework's eye blink (outside code, not served): closes the eyes briefly every four seconds.
package jp.live2d.framework;

import model.ModelBase;

public class L2DEyeBlink {
    public void updateParam(ModelBase model) {
        float open = System.currentTimeMillis() % 4000 < 3850 ? 1f : 0f;
        model.setParam(open, "PARAM_EYE_L_OPEN");
        model.setParam(open, "PARAM_EYE_R_OPEN");
    }
}
