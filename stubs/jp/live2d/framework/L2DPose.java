// Stand-in for the Cubism 2 framework's pose (outside code, not served): switches no parts.
package jp.live2d.framework;

import model.ModelBase;

public class L2DPose {
    public void updateParam(ModelBase model) {
    }
}
