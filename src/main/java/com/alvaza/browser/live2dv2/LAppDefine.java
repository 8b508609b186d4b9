package com.alvaza.browser.live2dv2;

/**
 * Debug switches of the Cubism 2 sample layer.
 */
public class LAppDefine {
    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_TOUCH_LOG = false;
    public static final boolean DEBUG_DRAW_HIT_AREA = false;
}
