// Stand-in for the Cubism framework's motion-began callback (engine code, not served).
package com.alvaza.browser.live2d.framework.motion;

public interface IBeganMotionCallback {
    void execute(ACubismMotion motion);
}
