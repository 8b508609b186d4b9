// Stand-in for the Cubism framework's debug log helpers (engine code, not served).
package com.alvaza.browser.live2d.framework.utils;

import com.alvaza.browser.live2d.framework.CubismFramework;

public class CubismDebug {
    public static void cubismLogInfo(String format, Object... args) {
        CubismFramework.coreLogFunction("[CSM][I]" + String.format(format, args));
    }

    public static void cubismLogError(String format, Object... args) {
        CubismFramework.coreLogFunction("[CSM][E]" + String.format(format, args));
    }
}
