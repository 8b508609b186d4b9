// Stand-in for the MMD engine's GL surface view (engine renderer, not served): a surface that draws nothing; queued events run on the main thread.
package com.alvaza.mmd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import java.util.ArrayList;

public class MMGLSurfaceView extends GLSurfaceView {
    private final Handler main = new Handler(Looper.getMainLooper());
    public final CoreLogic core;

    public MMGLSurfaceView(Context context, CoreLogic core, boolean translucent) {
        super(context);
        this.core = core;
    }

    @Override
    public void queueEvent(Runnable r) {
        main.post(r);
    }

    /**
     * GLSurfaceView's onPause and onResume pause and resume its render thread; these overrides do
     * nothing and do not call super.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void deleteTextures(ArrayList<MikuModel> models) {
    }

    public void deleteTextureIds(int[] ids) {
    }

    public void setGridEnabled(boolean enabled) {
    }

    private SurfaceHolder ownHolder;

    /** The engine's view always has a Surface; where the host gives none, one over an unused texture stands in. */
    @Override
    public SurfaceHolder getHolder() {
        SurfaceHolder holder = super.getHolder();
        if (holder == null || holder.getSurface() != null) return holder;
        if (ownHolder == null) ownHolder = new OwnSurfaceHolder(holder);
        return ownHolder;
    }

    private static final class OwnSurfaceHolder implements SurfaceHolder {
        private final SurfaceHolder host;
        private final Surface surface = new Surface(new SurfaceTexture(false));

        OwnSurfaceHolder(SurfaceHolder host) { this.host = host; }

        @Override public Surface getSurface() { return surface; }
        @Override public void addCallback(Callback callback) { host.addCallback(callback); }
        @Override public void removeCallback(Callback callback) { host.removeCallback(callback); }
        @Override public boolean isCreating() { return host.isCreating(); }
        @Override public void setType(int type) { host.setType(type); }
        @Override public void setFixedSize(int width, int height) { host.setFixedSize(width, height); }
        @Override public void setSizeFromLayout() { host.setSizeFromLayout(); }
        @Override public void setFormat(int format) { host.setFormat(format); }
        @Override public void setKeepScreenOn(boolean screenOn) { host.setKeepScreenOn(screenOn); }
        @Override public Canvas lockCanvas() { return host.lockCanvas(); }
        @Override public Canvas lockCanvas(Rect dirty) { return host.lockCanvas(dirty); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { host.unlockCanvasAndPost(canvas); }
        @Override public Rect getSurfaceFrame() { return host.getSurfaceFrame(); }
    }
}
