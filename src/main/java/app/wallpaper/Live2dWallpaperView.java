/*
 * Hosts the launcher's animated wallpaper as a frame layout that stacks up to three surfaces: a
 * GLES 2 GLSurfaceView for Live2D v3 models, a lazily built LAppView for v2 models and a lazily
 * built MmdWallpaperView for MMD models. A model folder name is classified by detectModelType,
 * then a start method builds the view it needs, calls setActiveModelType to switch render modes
 * and visibility, and queues loading work onto the matching GL thread. activeModelType is the
 * shared switch that pause, resume, touch routing, background refresh and the carousel callback
 * all branch on. The carousel callback is added on resume and removed on pause or release, and
 * releaseResources tears each surface down in turn.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.core.TaskRunner;
import app.files.FileUtils;
import app.tasks.BrowserTask;
import app.files.GlSurfaceRegistry;
import app.files.ThreadUtils;
import app.files.ViewUtils;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.GLRenderer;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppModel;
import com.alvaza.browser.live2d.Live2dCarousel;
import com.alvaza.browser.live2d.Live2dTwoFingerTapDetector;
import com.alvaza.browser.live2dv2.LAppLive2DManager;
import com.alvaza.browser.live2dv2.LAppView;
import com.alvaza.browser.live2dv2.utils.android.FileManager;
import com.alvaza.browser.live2dv2.utils.android.SoundManager;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.MmdWallpaperView;
import com.alvaza.browser.mmd.PmxFiles;
import com.alvaza.mmd.CoreLogic;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class Live2dWallpaperView extends FrameLayout {

    /**
     * Its value 0 matches the "none" result of detectModelType and detectModelTypeInDir.
     */
    public static final int MODEL_TYPE_NONE;

    static {
        MODEL_TYPE_NONE = 0;
    }

    /**
     * Used as the context for every GL view, and passed to delegate.onStart and v2View.startAccel.
     */
    public final Launcher launcher;

    /**
     * The v3 surface, created in the constructor and kept in the layout while other types are
     * active; only its render mode changes on a switch.
     */
    public GLSurfaceView glSurfaceView;
    /**
     * Taken from LAppDelegate.useLauncherInstance(); it drives the v3 scene, v3 touches and the
     * saved-model lookups in prefs.
     */
    public LAppDelegate delegate;
    public GLRenderer renderer;

    // v2 Backend Support
    public LAppView v2View;
    /**
     * Created together with v2View the first time a v2 model starts; both stay null until then.
     */
    public LAppLive2DManager live2dManager;

    // MMD Support
    public MmdWallpaperView mmdView;
    /**
     * "pmxDir|pmxName" of the MMD scene last loaded; it is cleared when the MMD view is released,
     * so the next startMmdModel reloads the scene.
     */
    public String modelSignature;

    // model types: 3 = Live2D v3, 2 = Live2D v2, 10 = MMD, 0 = none
    public int activeModelType = 3;
    /**
     * When false, applyCarouselDir and refreshActiveModel return at once.
     */
    public boolean carouselEnabled = false;
    /**
     * Set by resumeRendering for non-MMD types and cleared by pauseRendering; setActiveModelType
     * resumes the target GL surface only while this is true.
     */
    public boolean resumed = false;

    /**
     * Motion path last passed to startMmdModel.
     */
    public String motionName;
    /**
     * Set to 10 by startMmdModel and -1 until then.
     */
    public int lastModelType = -1;

    /** Written by WallpaperManager2: started once the surface is set up, and the model last applied. */
    public boolean started;
    public int appliedType = -1;
    public String appliedDir;

    /**
     * Read once in the constructor; it decides whether SoundManager is initialised when the v2
     * view is first built.
     */
    public boolean soundEnabled = false;
    /**
     * When false, both background methods pass 0 as the vertical drift offset, so the background
     * drifts only sideways.
     */
    public boolean verticalDriftEnabled = false;

    /**
     * Guards addCallback and removeCallback so the callback is registered at most once.
     */
    public boolean carouselRegistered;
    public final Live2dCarousel.Callback carouselCallback = new Live2dCarousel.Callback() {
        @Override
        public void onCarouselModelAdvanced(String dirName) {
            applyCarouselDir(dirName);
        }

        // For v2 models this reports the motion end as reached at once with true, whatever was
        // reported; for other types the check runs as a MotionEndTask on the v3 GL thread.
        @Override
        public void onCarouselMotionEndPoll(boolean reported) {
            if (glSurfaceView == null) return;
            if (activeModelType == 2) {
                Live2dCarousel.reportMotionEndReached(true);
                return;
            }
            glSurfaceView.queueEvent(new MotionEndTask(reported));
        }
    };

    /**
     * Fed every touch in onTouchEvent before the touch is routed to a surface.
     */
    public final Live2dTwoFingerTapDetector twoFingerTapDetector = new Live2dTwoFingerTapDetector();

    public Live2dWallpaperView(Launcher launcher) {
        super(launcher, null);
        this.launcher = launcher;
        this.delegate = LAppDelegate.useLauncherInstance();
        // -1 is MATCH_PARENT for both width and height.
        setLayoutParams(new LayoutParams(-1, -1));
        setWillNotDraw(false);

        // 预读 sound preference
        soundEnabled = LAppDelegate.getInstance().isSoundEnabled();

        glSurfaceView = new GLSurfaceView(launcher);
        // A GLES 2 context with 8-bit RGBA, 16-bit depth and 8-bit stencil; the translucent holder
        // lets the launcher show through transparent pixels.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Asks GLSurfaceView to keep the EGL context across onPause, so loaded textures can
        // survive a pause where the device allows it.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setZOrderOnTop(false);

        renderer = new GLRenderer(delegate);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glSurfaceView.setOnTouchListener(new LayoutTouchListener(this, 0));

        glSurfaceView.setLayoutParams(new LayoutParams(-1, -1));
        addView(glSurfaceView, new LayoutParams(-1, -1));

        // Starts in v3 mode: continuous rendering with single-scene rendering turned on.
        setActiveModelType(3);
    }

    /**
     * True when the file is a non-v3 .json whose "model" field is non-empty (a Live2D v2 model setting).
     */
    public static boolean isLive2dModelJson(File f) {
        if (!f.isFile()) return false;
        String name = f.getName();
        String lower = name == null ? "" : name.toLowerCase();
        // Excludes v3 files: "haru.model3.json" returns false here, while "haru.model.json" goes
        // on to be parsed.
        if (!lower.endsWith(".json") || lower.endsWith(".model3.json")) return false;
        try {
            String text = new String(FileUtils.readBytes(f), StandardCharsets.UTF_8);
            // optString: json fine and "model" field exist
            String modelName = new JSONObject(text).optString("model", "");
            return modelName != null && !modelName.isEmpty();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     *
     * @param dirName: folder name
     * return: 3 for v3, 2 for v2, 10 for MMD, or 0 if the type cannot be detected.
     */
    public static int detectModelType(String dirName) {
        // Checks run in order: the static check first, then the Live2D folder, then the MMD
        // folder. A Live2D folder holding only "a.pmx" already returns 10 from the first folder
        // scan.
        if (dirName == null || dirName.isEmpty()) return 0;
        // A true result here returns 10 before any folder is scanned.
        if (androidx.activity.n_2.H(dirName)) return 10;
        int t = detectModelTypeInDir(com.alvaza.browser.live2d.LAppLive2DManager.getLive2dModelDir(dirName));
        if (t != 0) return t;
        return detectModelTypeInDir(MmdManager.getMmdDir(dirName));
    }

    /**
     * Only top-level files are examined, and names are lowercased, so "X.PMX" counts. Priority is
     * v3, then v2, then pmx: a folder holding "x.model3.json" and "y.pmx" returns 3.
     */
    public static int detectModelTypeInDir(File dir) {
        if (dir == null || !dir.isDirectory()) return 0;
        String[] names = dir.list();
        if (names == null || names.length == 0) return 0;
        boolean hasV3 = false;
        for (String name : names) {
            String n = (name == null) ? "" : name.toLowerCase();
            if (n.endsWith(".model3.json")) hasV3 = true;
        }
        if (hasV3) return 3;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f == null || !f.isFile()) continue;
                String lower = f.getName().toLowerCase();
                // Skips non-JSON files so that only JSON candidates are read and parsed.
                if (!lower.endsWith(".json") || lower.endsWith(".model3.json")) continue;
                if (isLive2dModelJson(f)) return 2;
            }
        }
        if (files != null) {
            for (File f : files) {
                if (f != null && f.isFile() && f.getName().toLowerCase().endsWith(".pmx")) {
                    return 10;
                }
            }
        }
        return 0;
    }

    /**
     * Every GL view stays visible; inactive ones drop to RENDERMODE_WHEN_DIRTY with one
     * requestRender, and only the MMD view is hidden. Each surface's calls sit in their own try
     * blocks, so a failure on one surface does not stop the others from switching.
     */
    private void setActiveModelType(int type) {
        Log.d("Live2D_DIAG", "setActiveModelType " + activeModelType + "->" + type
                + " attached=" + (glSurfaceView != null && glSurfaceView.isAttachedToWindow())
                + " v2Attached=" + (v2View != null && v2View.isAttachedToWindow())
                + " resumed=" + resumed
                + " mgr=" + describeManager());
        activeModelType = type;

        if (glSurfaceView != null) {
            try {
                // Single-scene rendering in the v3 manager is on only while v3 is the active type.
                delegate.getLive2DManager().setSingleSceneRenderEnabled(type == 3);
                glSurfaceView.setVisibility(VISIBLE);
                if (type == 3) {
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                } else {
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    glSurfaceView.requestRender();
                }
            } catch (Throwable ignored) {
            }
            // onResume is called only while resumed, so switching types while paused does not
            // restart the GL thread.
            if (type == 3 && resumed) {
                try {
                    glSurfaceView.onResume();
                } catch (Throwable ignored) {
                }
            }
        }

        if (v2View != null) {
            try {
                v2View.setVisibility(VISIBLE);
                v2View.setRenderMode(type == 2
                        ? GLSurfaceView.RENDERMODE_CONTINUOUSLY
                        : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                // When v2 is not the active type, the manager also stops its own rendering.
                if (type != 2) {
                    if (live2dManager != null) live2dManager.pauseRendering();
                    v2View.requestRender();
                }
            } catch (Throwable ignored) {
            }
            if (type == 2 && resumed) {
                try {
                    v2View.onResume();
                } catch (Throwable ignored) {
                }
            }
            Log.i("MMDDiag", "set active type=" + type
                    + " gl(att=" + (glSurfaceView != null && glSurfaceView.isAttachedToWindow())
                    + " vis=" + (glSurfaceView == null ? -1 : glSurfaceView.getVisibility())
                    + " " + (glSurfaceView == null ? 0 : glSurfaceView.getWidth())
                    + "x" + (glSurfaceView == null ? 0 : glSurfaceView.getHeight()) + ")"
                    + " mmd(att=" + (mmdView != null && mmdView.isAttachedToWindow())
                    + " vis=" + (mmdView == null ? -1 : mmdView.getVisibility()) + ")");
        }

        // The MMD view is shown only for type 10; its GL is paused or resumed only once it is
        // attached to a window.
        if (mmdView != null) {
            boolean show = (type == 10);
            mmdView.setVisibility(show ? VISIBLE : GONE);
            if (mmdView.isAttachedToWindow()) {
                try {
                    if (show) {
                        mmdView.resumeForActivityIfNeeded();
                    } else {
                        mmdView.pauseGl();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Routes by detected type: v2 and MMD folders go through their start methods, v3 also needs
     * isV3ModelDir to accept the folder, and anything else is logged and skipped.
     */
    public final void applyCarouselDir(String dirName) {
        if (!carouselEnabled || dirName == null || dirName.isEmpty()) {
            return;
        }
        int type = detectModelType(dirName);
        if (type == 2) { // v2 Switch
            startLive2dModelFromDir(dirName);
            return;
        }
        if (type == 10) {
            if (!startMmdModelFromDir(dirName)) {
                Log.d("Live2DWallpaperView", "carousel skip mmd: dir=" + dirName);
            }
            return;
        }
        if (type == 3 && com.alvaza.browser.live2d.LAppLive2DManager.isV3ModelDir(dirName)) {
            ensureTextureReady();
            setActiveModelType(3);
            Log.d("Live2D_DIAG", "applyCarousel v3 dir=" + dirName + " mgr=" + describeManager());
            applyV3Background();
            if (glSurfaceView == null) return;
            // The next folder is looked up on the calling thread before the work is queued, so the
            // GL task uses a fixed value.
            String nextDir = Live2dCarousel.peekNextDirName(dirName);
            Log.d("Live2DWallpaperView", "carousel apply v3: dir=" + dirName + " type=" + type);
            // On the GL thread: switch to the folder, restore its canvas, then preload the next one.
            glSurfaceView.queueEvent(() -> {
                new BrowserTask(this, 12, dirName).run();
                delegate.restoreTransformForModelDirName(dirName);
                com.alvaza.browser.live2d.LAppLive2DManager manager = delegate.getLive2DManager();
                if (manager != null && nextDir != null) manager.preloadSceneByDirName(nextDir);
            });
            return;
        }
        Log.d("Live2DWallpaperView", "carousel skip v3: dir=" + dirName + " type=" + type
                + " isV3Dir=" + com.alvaza.browser.live2d.LAppLive2DManager.isV3ModelDir(dirName));
    }

    /**
     * Posts a Live2DTaskRunnable to the UI thread only when the delegate lacks a texture manager
     * or a view; if that check throws, missing stays false and nothing is posted.
     */
    public final void ensureTextureReady() {
        if (glSurfaceView == null) return;
        boolean missing = false;
        try {
            missing = delegate.getTextureManager() == null || delegate.getView() == null;
        } catch (Throwable ignored) {
        }
        if (!missing) return;
        glSurfaceView.post(new Live2DTaskRunnable(this, 3));
    }

    /**
     * Teardown runs in the order MMD, carousel callback, v2, v3; each call is wrapped so that a
     * failure does not skip the later steps.
     */
    public final void releaseResources() {
        if (mmdView != null) {
            try {
                mmdView.release();
            } catch (Throwable ignored) {
            }
            try {
                removeView(mmdView);
            } catch (Throwable ignored) {
            }
            // Nulling the view makes the next startMmdModel build a fresh MMD view.
            mmdView = null;
            modelSignature = null;
        }
        if (carouselRegistered) {
            carouselRegistered = false;
            Live2dCarousel.removeCallback(carouselCallback);
        }

        // v2 release
        if (v2View != null) {
            try {
                LAppLive2DManager mgrRef = live2dManager;
                // The manager reference is captured before queueing, so the GL-thread task works
                // on the manager that is current now.
                v2View.queueEvent(new androidx.activity.b_2(26, mgrRef));
            } catch (Throwable ignored) {
            }

            // Waits at most 3 seconds for the background task to count the latch down; on timeout
            // or interruption the view is removed anyway.
            final CountDownLatch v2DeleteLatch = new CountDownLatch(1);
            ThreadUtils.runInBackground(new BrowserTask(v2View, 13, v2DeleteLatch));
            try { v2DeleteLatch.await(3, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}

            try {
                removeView(v2View);
            } catch (Throwable ignored) {
            }
        } else if (live2dManager != null) {
            try {
                live2dManager.releaseModel();
            } catch (Throwable ignored) {
            }
        }

        // v3 release
        boolean queued = false;
        if (glSurfaceView != null) {
            try {
                // queued records whether the v3 cleanup reached the GL thread; if queueEvent
                // threw, the delegate is stopped and destroyed directly below instead.
                glSurfaceView.queueEvent(new Live2DTaskRunnable(this, 2));
                queued = true;
            } catch (Throwable ignored) {
            }
            // Like the v2 wait, this blocks for at most 3 seconds before the v3 surface is
            // removed.
            final CountDownLatch gcLatch = new CountDownLatch(1);
            ThreadUtils.runInBackground(new TaskRunner(this, 14, gcLatch));
            try {
                gcLatch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            try {
                removeView(glSurfaceView);
            } catch (Throwable ignored) {
            }
            if (!queued) {
                try {
                    delegate.onStop();
                } catch (Throwable ignored) {
                }
                try {
                    delegate.onDestroy();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * resumed is cleared and the carousel callback removed first; then only the active type's
     * surface is paused, and the others are left as they are.
     */
    public final void pauseRendering() {
        resumed = false;

        if (carouselRegistered) {
            carouselRegistered = false;
            Live2dCarousel.removeCallback(carouselCallback);
        }
        if (activeModelType == 10) {
            if (mmdView != null) {
                try {
                    mmdView.pauseGl();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        if (activeModelType == 2) {
            GlSurfaceRegistry.register(v2View);
            try {
                if (live2dManager != null) {
                    live2dManager.onPause();
                }
            } catch (Throwable ignored) {
            }
            return;
        }

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Live2DTaskRunnable(this, 1));
        }
        try {
            GlSurfaceRegistry.register(glSurfaceView);
        } catch (Throwable ignored) {
        }
        try {
            delegate.onPause();
        } catch (Throwable ignored) {
        }
    }

    /**
     * First reconciles with the saved prefs: outside multi-person mode, if the last saved folder
     * is MMD by its stored type or by detection, the view switches to MMD. For example, with
     * activeModelType 3 and a saved type of 10, it calls setActiveModelType(10), resumes the MMD
     * view and returns.
     */
    public final void resumeRendering() {
        if (activeModelType != 10) {
            boolean wantMmd = false;
            try {
                if (!LAppDelegate.isMultiPersonEnabledFromPrefs()) {
                    String prefsDir = delegate.getLastModelDirNameFromPrefs();
                    if (prefsDir != null && !prefsDir.isEmpty()) {
                        wantMmd = delegate.getLastModelTypeFromPrefs() == 10
                                || detectModelType(prefsDir) == 10;
                    }
                }
            } catch (Throwable ignored) {
            }
            if (wantMmd) {
                Log.i("MMDDiag", "onResume: prefs=MMD but activeType=" + activeModelType
                        + ", correct to MMD (skip Live2D reload)");
                setActiveModelType(10);
                if (mmdView != null) {
                    try {
                        mmdView.resumeForActivityIfNeeded();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
        }
        // On the MMD path resumed stays false and the carousel callback is not registered.
        if (activeModelType == 10) {
            if (mmdView != null) {
                try {
                    mmdView.resumeForActivityIfNeeded();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        // Set before the surfaces resume, so a setActiveModelType call during the carousel step
        // below also resumes its target surface.
        resumed = true;

        if (!carouselRegistered) {
            carouselRegistered = true;
            Live2dCarousel.addCallback(carouselCallback);
        }

        if (activeModelType == 2) {
            try {
                GlSurfaceRegistry.resume(v2View);
            } catch (Throwable ignored) {
            }
            try {
                if (live2dManager != null) {
                    live2dManager.onResume();
                }
            } catch (Throwable ignored) {
            }
            refreshActiveModel();
            // Applies whatever folder the carousel holds as pending; null or empty is ignored by
            // applyCarouselDir.
            applyCarouselDir(Live2dCarousel.consumePendingDirName());
            return;
        }

        ensureTextureReady();

        try {
            GlSurfaceRegistry.resume(glSurfaceView);
        } catch (Throwable ignored) {
        }
        try {
            delegate.onResume();
        } catch (Throwable ignored) {
        }

        if (glSurfaceView != null) {
            // Motion start runs on the GL thread after delegate.onResume has been called.
            glSurfaceView.queueEvent(new MotionStartRunnable(this, 0));
        }
        refreshActiveModel();
        applyCarouselDir(Live2dCarousel.consumePendingDirName());
    }

    /**
     * Only v3 and v2 have a background to reapply; MMD and none do nothing, and nothing happens
     * while the carousel is disabled.
     */
    public final void refreshActiveModel() {
        if (!carouselEnabled) {
            return;
        }
        if (activeModelType == 3) {
            applyV3Background();
        } else if (activeModelType == 2) {
            applyV2Background();
        }
    }

    /**
     * Applies to v2 only; it converts the saved base size into pixels for the current view and
     * queues the canvas transform on the v2 GL thread.
     */
    public final void loadTransformState(final String dirName) {
        if (dirName == null || dirName.isEmpty() || v2View == null) {
            return;
        }
        LAppDelegate.TransformState saved = null;
        try {
            saved = delegate.loadTransformStateForModelDirName(dirName);
        } catch (Throwable ignored) {
        }
        if (saved == null) {
            return;
        }
        int w = v2View.getWidth();
        int h = v2View.getHeight();
        // Before layout the size is 0, so the method re-posts itself and retries on a later pass
        // of the UI queue until a size is known.
        if (w <= 0 || h <= 0) {
            v2View.post(() -> loadTransformState(dirName));
            return;
        }
        float targetWidthPx = saved.baseWidthPx;
        float targetHeightPx = saved.baseHeightPx;
        // Values in (0, 6] are treated as a fraction of the view size: a base width of 0.8 on a
        // 1080 px view becomes 864 px.
        if (targetWidthPx > 0f && targetWidthPx <= 6f) {
            targetWidthPx *= (float) w;
        }
        if (targetHeightPx > 0f && targetHeightPx <= 6f) {
            targetHeightPx *= (float) h;
        }
        // Out-of-range sizes fall back to the view size: 0.05 × 1080 gives 54 px, which is under
        // 60, so 1080 is used, and a saved 7000 on a 1080 px view exceeds 6480, so it is also
        // replaced by 1080.
        if (targetWidthPx <= 0f || targetWidthPx < 60f || targetWidthPx > (float) w * 6f) {
            targetWidthPx = (float) w;
        }
        if (targetHeightPx <= 0f || targetHeightPx < 60f || targetHeightPx > (float) h * 6f) {
            targetHeightPx = (float) h;
        }
        final float targetW = targetWidthPx;
        final float targetH = targetHeightPx;
        final LAppDelegate.TransformState finalSaved = saved;
        v2View.queueEvent(new CanvasTransformRunnable(this, targetW, targetH, finalSaved));
    }

    /**
     * Gives the manager's identity hash, "null", or "err:" plus the exception's simple name; it is
     * used only in diagnostic logs.
     */
    public final String describeManager() {
        try {
            return delegate.getLive2DManager() == null ? "null"
                    : String.valueOf(System.identityHashCode(delegate.getLive2DManager()));
        } catch (Throwable t) {
            return "err:" + t.getClass().getSimpleName();
        }
    }

    /**
     * The background path is used only when custom wallpaper is enabled and the file is non-empty;
     * otherwise null is passed. Settings are applied to v2View directly on the calling thread.
     */
    public final void applyV2Background() {
        if (v2View == null) {
            return;
        }
        File wf = FileUtils.getWallpaperFile();
        String bgPath = (Launcher.isCustomWallpaperEnabled() && wf.exists() && wf.length() > 0L)
                ? wf.getAbsolutePath() : null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        boolean driftEnabled = prefs.getBoolean("custom_wallpaper_gravity_drift", true);
        int sensitivity = prefs.getInt("custom_wallpaper_gravity_drift_sensitivity", 150);
        // Sensitivity is clamped to 0..200 (default 150) and the offset to 0..60 dp (default 14),
        // so a stored 80 dp becomes 60.
        sensitivity = sensitivity < 0 ? 0 : (sensitivity > 200 ? 200 : sensitivity);
        int dp = prefs.getInt("custom_wallpaper_gravity_drift_max_offset_dp", 14);
        dp = dp < 0 ? 0 : (dp > 60 ? 60 : dp);
        // vertical offset only applies when vertical drift is enabled
        float maxOffsetPx = ViewUtils.dpToPx(dp);
        float maxOffsetYPx = verticalDriftEnabled ? maxOffsetPx : 0f;
        boolean flipX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);
        try {
            v2View.updateBackground(bgPath);
            v2View.setBackgroundGravityDriftConfig(driftEnabled, sensitivity, maxOffsetPx, maxOffsetYPx);
            v2View.setBackgroundFlipX(flipX);
        } catch (Throwable ignored) {
        }
    }

    public final void applyV3Background() {
        File wf = FileUtils.getWallpaperFile();
        String bgPath = (Launcher.isCustomWallpaperEnabled() && wf.exists() && wf.length() > 0L)
                ? wf.getAbsolutePath() : null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        boolean driftEnabled = prefs.getBoolean("custom_wallpaper_gravity_drift", true);
        int sensitivity = prefs.getInt("custom_wallpaper_gravity_drift_sensitivity", 150);
        sensitivity = sensitivity < 0 ? 0 : (sensitivity > 200 ? 200 : sensitivity);
        int dp = prefs.getInt("custom_wallpaper_gravity_drift_max_offset_dp", 14);
        dp = dp < 0 ? 0 : (dp > 60 ? 60 : dp);
        // vertical offset only applies when vertical drift is enabled
        float maxOffsetPx = ViewUtils.dpToPx(dp);
        float maxOffsetYPx = verticalDriftEnabled ? maxOffsetPx : 0f;
        boolean flipX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);
        // Unlike v2, the v3 settings are applied by the delegate after its next rendered frame.
        delegate.runAfterNextRender(new BackgroundUpdateRunnable(this, bgPath, driftEnabled, sensitivity, maxOffsetPx, maxOffsetYPx, flipX));
    }

    /**
     * Shows the MMD view for the given pmx model; the scene is reloaded only when the model changed.
     */
    public final boolean startMmdModel(String pmxDir, String pmxName, String motionPath) {
        // The MMD view and its MmdManager are built once; the view starts GONE and
        // setActiveModelType(10) makes it visible.
        if (pmxDir == null || pmxDir.isEmpty()) return false;
        if (mmdView == null) {
            Context ctx = getContext();
            MmdManager mgr = new MmdManager();
            mgr.context = ctx.getApplicationContext();
            if (mgr.core == null && mgr.context != null) {
                mgr.core = new CoreLogic(mgr.context);
            }
            mmdView = new MmdWallpaperView(launcher, mgr);
            mmdView.setVisibility(GONE);
            addView(mmdView, new LayoutParams(-1, -1));
        }
        setActiveModelType(10);
        this.motionName = motionPath;
        lastModelType = 10;

        // Folder "/x/m" with "a.pmx" gives "/x/m|a.pmx", and a null name gives "/x/m|"; for an
        // unchanged signature only the motion is reapplied.
        String sig = pmxDir + "|" + (pmxName == null ? "" : pmxName);
        if (!sig.equals(modelSignature)) {
            mmdView.reloadScene(pmxDir, pmxName, motionPath);
            modelSignature = sig;
        } else {
            mmdView.applyPrefsScene(motionPath);
        }
        return true;
    }

    /**
     * The static loop flags are set before the surface check, so they change even when no GL
     * surface exists; if reading the interval throws, the previous rest time stays.
     */
    public final void startMotionLoop() {
        LAppModel.MOTION_LOOP_WANTED = true;
        try {
            LAppModel.MOTION_LOOP_REST_SECONDS = delegate.getMotionLoopIntervalSeconds();
        } catch (Throwable ignored) {
        }
        boolean hasSurface = glSurfaceView != null;
        Log.d("MotionLoop", "startModel3Loop called, glSurfaceView=" + hasSurface);
        if (glSurfaceView == null) return;
        glSurfaceView.queueEvent(new MotionStartRunnable(this, 1));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the detector; the carousel's double-tap check sees only
        // single-finger gestures.
        boolean twoFinger = twoFingerTapDetector.onTouchEvent(event);
        if (!twoFingerTapDetector.isMultiTouchGesture()) {
            Live2dCarousel.advanceOnDoubleTap(event);
        }
        if (twoFinger) {
            // only v3 reacts to the two-finger tap here
            if (activeModelType == 3 && glSurfaceView != null) {
                glSurfaceView.queueEvent(new Live2DTaskRunnable(this, 0));
            }
        }
        // In MMD mode the touches go to the MMD view: a two-finger tap starts or stops the dance sequence.
        if (activeModelType == 10 && mmdView != null) {
            mmdView.handleTouch(event);
            return true;
        }
        if (activeModelType == 2 && v2View != null) {
            return v2View.onTouchEvent(event);
        }
        if (glSurfaceView == null) {
            return super.onTouchEvent(event);
        }
        // The coordinates and action are copied now because the framework recycles MotionEvent
        // objects after dispatch, before the GL thread runs.
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // These are the MotionEvent codes DOWN 0, UP 1, MOVE 2 and CANCEL 3; other values,
                // such as pointer down or pointer up, are ignored.
                if (action != 0) {
                    switch (action) {
                        case 1:
                        case 3:
                            delegate.onTouchEnd(x, y);
                            break;
                        case 2:
                            delegate.onTouchMoved(x, y);
                            break;
                    }
                } else {
                    delegate.onTouchBegan(x, y);
                }
            }
        });
        return true;
    }

    /**
     * Restores the saved model: multi-person state is reset, the saved selection is corrected,
     * then the branch for its type runs. Any branch that fails to start falls through to an empty
     * v3 setup at the end.
     */
    public final void startLastModel() {
        delegate.onStart(launcher);
        String dirName = null;
        int type = 0;
        // reset multi-person render state
        try {
            delegate.setMultiPersonRenderTargets(null, null);
            delegate.setMultiPersonActivePageIndex(0);
            delegate.clearMultiPersonRenderState();
        } catch (Throwable ignored) {
        }
        LAppDelegate.ScreenModelSelection selection = LAppDelegate.correctLastModelSelectionIfMissing();
        if (selection != null) {
            dirName = selection.dirName;
            type = selection.modelType;
        }
        boolean mpEnabled = LAppDelegate.isMultiPersonEnabledFromPrefs();
        if (dirName != null && !dirName.isEmpty()) {
            if (type == 2) {
                // In multi-person mode the v2 model is left to multi-person handling and the code
                // falls through to the v3 setup.
                if (!mpEnabled) {
                    if (startLive2dModelFromDir(dirName)) {
                        return;
                    }
                } else {
                    Log.d("Live2DWallpaperView", "startOrSwitchToLastModel: skip v2 init, multi-person will handle it");
                }
            } else if (type == 3) {
                setActiveModelType(3);
                delegate.onStart(launcher);
                try {
                    int targetIndex = -1;
                    com.alvaza.browser.live2d.LAppLive2DManager manager = delegate.getLive2DManager();
                    if (manager != null) targetIndex = manager.getModelIndexByDirName(dirName);
                    if (targetIndex >= 0) {
                        // The model index is preset only when the manager knows the folder; -1
                        // leaves the current index unchanged.
                        delegate.preSetCurrentModel(targetIndex);
                    }
                } catch (Throwable ignored) {
                }
                if (glSurfaceView != null) {
                    // Two events queued in order on one GL thread, so the transform and the
                    // expression are restored after the folder switch.
                    glSurfaceView.queueEvent(new BrowserTask(this, 12, dirName));
                    final String changedDir = dirName;
                    glSurfaceView.queueEvent(() -> {
                        delegate.restoreTransformForModelDirName(changedDir);
                        com.alvaza.browser.live2d.LAppLive2DManager manager = delegate.getLive2DManager();
                        if (manager != null) manager.applyPersistedExpression(changedDir);
                    });
                }
                applyV3Background();
                startMotionLoop(); // Start v3 loop
                return;
            } else if (type == 10) {
                // MMD restore
                if (startMmdModelFromDir(dirName)) {
                    return;
                }
                Log.d("Live2DWallpaperView", "startOrSwitchToLastModel: MMD resolve failed, falling back to empty v3");
            } else {
                // For an unknown stored type, detection decides: an MMD folder tries MMD, and
                // anything else tries v2, which returns false when no v2 settings file is found.
                if (detectModelType(dirName) == 10) {
                    if (startMmdModelFromDir(dirName)) {
                        return;
                    }
                } else {
                    if (startLive2dModelFromDir(dirName)) {
                        return;
                    }
                }
            }
        }

        setActiveModelType(3);
        applyV3Background();
        if (glSurfaceView != null) {
            startMotionLoop();
        }
    }

    /**
     * Returns false when PmxFiles cannot resolve a pmx file for the folder.
     */
    public final boolean startMmdModelFromDir(String dirName) {
        if (dirName == null || dirName.isEmpty()) return false;
        PmxFiles.PmxResult r = PmxFiles.resolvePmx(dirName);
        if (!r.isResolved()) return false;
        return startMmdModel(r.dir.getAbsolutePath(), r.file.getName(), r.relativePath);
    }

    /**
     * Picks the settings file in this order: the name saved in prefs, "<dir>.model.json",
     * "model.default.json", "model.json", then the first remaining v2 JSON by name. Every
     * candidate must pass isLive2dModelJson.
     */
    public final boolean startLive2dModelFromDir(String dirName) {
        if (dirName == null || dirName.isEmpty()) return false;
        File v2Dir = com.alvaza.browser.live2d.LAppLive2DManager.getLive2dModelDir(dirName);
        String fileName = null;
        if (v2Dir != null && v2Dir.isDirectory() && !dirName.isEmpty()) {
            String jsonExplicit = LAppDelegate.getLastModel2SettingJsonNameFromPrefs(dirName);
            if (jsonExplicit != null && !jsonExplicit.isEmpty()) {
                File f = new File(v2Dir, jsonExplicit);
                if (f.isFile() && isLive2dModelJson(f)) {
                    fileName = jsonExplicit;
                }
            }
            if ((fileName == null || fileName.isEmpty()) && v2Dir.isDirectory() && !dirName.isEmpty()) {
                String prefixedExpected = dirName + ".model.json";
                File pf = new File(v2Dir, prefixedExpected);
                if (pf.isFile() && isLive2dModelJson(pf)) {
                    fileName = prefixedExpected;
                } else {
                    String expected = "model.default.json";
                    File f = new File(v2Dir, expected);
                    if (f.isFile() && isLive2dModelJson(f)) {
                        fileName = expected;
                    } else {
                        expected = "model.json";
                        f = new File(v2Dir, expected);
                        if (f.isFile() && isLive2dModelJson(f)) {
                            fileName = expected;
                        } else {
                            File[] jsons = v2Dir.listFiles();
                            if (jsons != null && jsons.length != 0) {
                                ArrayList candidates = new ArrayList();
                                for (File candidate : jsons) {
                                    if (candidate == null || !candidate.isFile()) continue;
                                    String name = candidate.getName();
                                    String lowerName = name == null ? "" : name.toLowerCase();
                                    if (!lowerName.endsWith(".json") || lowerName.endsWith(".model3.json")) continue;
                                    if (isLive2dModelJson(candidate)) candidates.add(name);
                                }
                                if (!candidates.isEmpty()) {
                                    // Natural String order is case-sensitive: with "a.json" and
                                    // "b.json" the pick is "a.json", and "Z.json" would sort
                                    // before "a.json".
                                    Collections.sort(candidates, java.util.Comparator.naturalOrder());
                                    fileName = (String) candidates.get(0);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        File v2Json = new File(v2Dir, fileName);
        if (!v2Json.isFile()) {
            return false;
        }

        // The v2 view and manager are built once, on the first v2 start, with a GLES 1 context and
        // the same colour, depth and stencil config as the v3 surface.
        if (v2View == null || live2dManager == null) {
            FileManager.init(getContext().getApplicationContext());
            if (soundEnabled) {
                SoundManager.init(getContext().getApplicationContext());
            }
            live2dManager = new LAppLive2DManager();

            v2View = new LAppView(launcher);
            v2View.setEGLContextClientVersion(1);
            v2View.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
            v2View.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            v2View.setPreserveEGLContextOnPause(true);
            v2View.setZOrderOnTop(false);

            v2View.setLive2DManager(live2dManager);
            live2dManager.setView(v2View);

            v2View.startAccel(launcher);
            v2View.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            v2View.setOnTouchListener(new LayoutTouchListener(this, 0));

            v2View.setLayoutParams(new LayoutParams(-1, -1));
            // Added hidden; setActiveModelType(2) below makes it visible and sets continuous
            // rendering.
            v2View.setVisibility(GONE);
            addView(v2View, new LayoutParams(-1, -1));
        }

        setActiveModelType(2);

        String tex = LAppDelegate.getLastModel2TexturePathFromPrefs(dirName);
        if (tex != null && !tex.isEmpty()) {
            // The saved texture path is set as pending texture 0 before changeModel loads the
            // model.
            live2dManager.setPendingTexture(0, tex);
        }
        live2dManager.setCustomModelSettingPath(v2Json.getAbsolutePath());
        live2dManager.changeModel();
        // The transform is queued after changeModel, so it applies to the newly loaded model.
        loadTransformState(dirName);

        applyV2Background();

        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new androidx.activity.g_2(26, this));
        }
        return true;
    }

    /**
     * The new flag takes effect only through refreshActiveModel, which does nothing while the
     * carousel is disabled.
     */
    public void setBackgroundVerticalDriftEnabled(boolean enabled) {
        this.verticalDriftEnabled = enabled;
        refreshActiveModel();
    }
}
