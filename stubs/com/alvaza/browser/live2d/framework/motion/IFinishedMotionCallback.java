// Stand-in for the Cubism framework's motion-finished callback (engine code, not served).
package com.alvaza.browser.live2d.framework.motion;

public interface IFinishedMotionCallback {
    void execute(ACubismMotion motion);
}
