// Stand-in for the Live2D Cubism Core's native model handle (the proprietary native engine is not available).
package com.live2d.sdk.cubism.core;

public class CubismModel {
    private static long nextHandle = 1;
    private long nativeHandle;

    public CubismModel() {
        synchronized (CubismModel.class) {
            nativeHandle = nextHandle++;
        }
    }

    /** Non-zero while the model is alive, 0 after close(). */
    public long getNativeHandle() {
        return nativeHandle;
    }

    public void close() {
        nativeHandle = 0;
    }
}
