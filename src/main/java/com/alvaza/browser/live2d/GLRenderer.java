/*
 * Forwards each GLSurfaceView render callback to whichever delegate is currently set; when none is
 * set the callback does nothing. The delegate can be swapped or cleared through the setter.
 */
package com.alvaza.browser.live2d;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that drives a Live2D delegate.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    /**
     * Volatile, so a delegate set from another thread is seen by the render thread.
     */
    private volatile LAppDelegate delegate;

    public GLRenderer(LAppDelegate delegate) {
        this.delegate = delegate;
    }

    public LAppDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(LAppDelegate delegate) {
        this.delegate = delegate;
    }

    public void restoreTransformForModelDirName(String modelDirName) {
        // The field is read once into a local, so a setDelegate(null) between the check and the
        // call cannot cause a null dereference; every method here follows the same pattern.
        LAppDelegate d = delegate;
        if (d != null) d.restoreTransformForModelDirName(modelDirName);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LAppDelegate d = delegate;
        if (d != null) d.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LAppDelegate d = delegate;
        if (d != null) d.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        LAppDelegate d = delegate;
        if (d != null) d.run();
    }
}
