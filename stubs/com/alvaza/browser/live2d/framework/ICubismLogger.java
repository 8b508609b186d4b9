// Stand-in for the Cubism framework's log function interface (engine code, not served).
package com.alvaza.browser.live2d.framework;

public interface ICubismLogger {
    void print(String message);
}
