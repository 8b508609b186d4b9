// Stand-in for the MMD engine's GL surface view (engine renderer, not served): a surface that draws nothing; queued events run on the main thread.
package com.alvaza.mmd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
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
}
