// Stand-in for the Cubism 2 framework's physics (outside code, not served): simulates nothing.
package jp.live2d.framework;

import model.ModelBase;

public class L2DPhysics {
    public void updateParam(ModelBase model) {
    }
}
