/*
 * Hosts the manager's GL dance surface full-screen in the launcher and ties it to the activity
 * lifecycle, touch input and sequence playback. suspendForActivity saves and releases the current
 * scene, and resumeForActivityIfNeeded rebuilds it through reloadScene. The step list and index
 * for sequences live here while the scene plays each step, and the surface is raised above other
 * windows only while a dance plays. release is final: it disposes the scene, clears the manager's
 * engine and surface, and blocks later reloads.
 */
package com.alvaza.browser.mmd;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dTwoFingerTapDetector;
import com.alvaza.browser.live2d.ReloadTask;
import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.MMGLSurfaceView;

import app.files.GlSurfaceRegistry;
import app.files.ThreadUtils;
import app.text.StringFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class MmdWallpaperView extends FrameLayout {

    public MmdManager manager;
    public MMGLSurfaceView danceView;
    public Launcher launcher;
    public volatile boolean needsResume = false;
    /**
     * Set by release; reloadScene checks it so no background reload starts after teardown.
     */
    public volatile boolean detached = false;
    public String savedModelDir;
    public String savedModelFile;
    public String savedMotion;
    /**
     * Last model and motion asked for; suspendForActivity prefers these over the scene's own
     * values.
     */
    public String requestedDir;
    public String requestedModel;
    public String requestedMotion;
    public boolean zOrderOnTop;

    /**
     * Null means no sequence runs; stopSequence and a two-finger stop reset both fields.
     */
    public List<SequenceStep> sequence;
    public int sequenceIndex;

    public MmdWallpaperView(final Launcher launcher, final MmdManager manager) {
        super(launcher, null);
        this.launcher = launcher;
        this.manager = manager;
        {
            // Overwrites manager.context unconditionally, so createSurfaceView below keeps this
            // application context.
            Context ctx = manager.context = launcher.getApplicationContext();
            if (manager.core == null && ctx != null) {
                manager.core = new CoreLogic(manager.context);
            }
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);

        danceView = this.manager.createSurfaceView(launcher);
        danceView.setGridEnabled(false);
        danceView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(danceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing when the view is gone or the value is unchanged; a failing platform call is
     * logged, not thrown.
     */
    public void applyZOrder(final boolean onTop) {
        if (danceView == null || zOrderOnTop == onTop) return;
        zOrderOnTop = onTop;
        try {
            Log.i("MMDWallpaperView", "applyDanceLayerZOrder onTop=" + onTop);
            danceView.setZOrderOnTop(onTop);
            danceView.requestLayout();
        } catch (Throwable t) {
            Log.w("MMDWallpaperView", "applyDanceLayerZOrder failed onTop=" + onTop, t);
        }
    }

    /**
     * Stops any sequence and, under the scene's lock, cancels a queued idle-loop tick so it cannot
     * run after pausing, then hands the surface to GlSurfaceRegistry.
     */
    public void pauseGl() {
        Log.i("MMDWallpaperView",
                StringFormatter.newBuilder("[MMDwatch] onPause 异步暂停 GL 面 pmx=").append(requestedModel).toString());
        stopSequence();
        // 同步撤掉待执行的 idle 循环
        if (manager != null) {
            MmdModelLoader scene = manager.scene;
            if (scene != null) {
                synchronized(scene){
                    if(scene.idleLoopTicker != null){
                        scene.mainHandler.removeCallbacks(scene.idleLoopTicker);
                        scene.idleLoopTicker = null;
                    }
                }
            }
        }

        GlSurfaceRegistry.register(danceView);
    }

    public void applyPrefsScene(String modelFile) {
        if (manager == null) return;
        MmdModelLoader scene = manager.scene;
        LAppDelegate.MmdScene pref = LAppDelegate.getMmdSceneFromPrefs(modelFile);
        if (scene != null && pref != null && pref.present) {
            scene.applyTransforms(pref.transforms, pref.cameraDist, pref.pitch);
        }
        CoreLogic.setToonLift(LAppDelegate.getMmdToonLift());
    }

    public final Live2dTwoFingerTapDetector twoFingerDetector = new Live2dTwoFingerTapDetector();

    /**
     * On a recognised two-finger tap the completion callback is re-installed; if a dance or
     * sequence is active, the sequence is cleared and the dance restarted, else MMDTask mode 3
     * starts in the background with the last requested motion.
     */
    public void handleTouch(MotionEvent e) {
        // 双指轻触：正在播放则停止，否则在后台开始播放
        if (twoFingerDetector.onTouchEvent(e)) {
            MmdManager manager = this.manager;
            MmdModelLoader scene = manager != null ? manager.scene : null;
            if (scene != null) {
                scene.playStateListener = new SeqCompletionCallback(this);
                if (scene.dancePlaying || sequence != null) {
                    Log.i("MMDWallpaperView", StringFormatter.newBuilder("[MMDseq] 手动停止: idx=").append(sequenceIndex).append(" size=").append(sequence != null ? sequence.size() : 0).toString());
                    sequence = null;
                    sequenceIndex = 0;
                    scene.restartDance();
                    applyZOrder(scene.dancePlaying);
                } else {
                    ThreadUtils.runInBackground(new MMDTask(this, 3, requestedMotion));
                }
            }
        }
    }

    /**
     * Requires a non-null sequence with sequenceIndex inside it, and a non-null bodyMotion because
     * the log builds a File from it; the four paths are copied into the scene before play, and the
     * surface is raised if the dance started.
     */
    public void playSequenceStep(MmdModelLoader scene) {
        SequenceStep step = sequence.get(sequenceIndex);
        Log.i("MMDWallpaperView",
                StringFormatter.newBuilder("[MMDseq] playSeqGroup idx=").append(sequenceIndex).append("/")
                        .append(sequence.size()).append(" vmd=").append(new File(step.bodyMotion).getName())
                        .toString());
        scene.danceMotion = step.bodyMotion;
        scene.facialVmdPath = step.faceMotion;
        scene.cameraVmdPath = step.cameraMotion;
        scene.setDanceAudio(step.lipMotion);
        scene.playDance();
        applyZOrder(scene.dancePlaying);
    }

    public void reloadScene(String modelDir, String modelFile, String motionFile) {
        // Ignored after release or once the view or manager is gone.
        if (detached || manager == null || danceView == null) return;
        ThreadUtils.runInBackground(new ReloadTask(this, modelDir, modelFile, motionFile, 3));
    }

    public void stopSequence() {
        sequence = null;
        sequenceIndex = 0;
        MmdManager manager = this.manager;
        MmdModelLoader scene = manager != null ? manager.scene : null;
        if (scene != null && scene.dancePlaying) {
            scene.restartDance();
            applyZOrder(false);
        }
    }

    /**
     * Saves only when nothing is saved yet, so a second suspend before resume keeps the first
     * values.
     */
    public void suspendForActivity() {
        pauseGl();
        MmdManager manager = this.manager;
        MmdModelLoader scene = manager != null ? manager.scene : null;
        // 记下当前场景并释放，onResume 时据此重建
        if (scene != null && scene.sceneReady && savedModelFile == null) {
            savedModelDir = requestedDir != null ? requestedDir : scene.baseDir;
            savedModelFile = requestedModel != null ? requestedModel : scene.modelFileName;
            savedMotion = requestedMotion;
            scene.releaseForSuspend();
            Log.i("MMDWallpaperView", "suspendSceneForActivity: 壁纸 MMD 场景已释放待重建 pmx=" + savedModelFile);
        }
    }

    /**
     * detached is set first so reloadScene refuses work from here on; with core and surfaceView
     * cleared, a new view's constructor builds a fresh engine.
     */
    public void release() {
        detached = true;
        pauseGl();
        if (danceView != null) {
            if (manager != null) {
                MmdModelLoader sc = manager.scene;
                if (sc != null) {
                    sc.dispose();
                    manager.scene = null;
                }
                manager.surfaceView = null;
                manager.core = null;
            }
            removeView(danceView);
            danceView = null;
        }
        manager = null;
        launcher = null;
    }

    /**
     * Saved fields are cleared before reloading, so a repeated resume does not rebuild twice;
     * z-order then follows whether a dance is playing.
     */
    public void resumeForActivityIfNeeded() {
        GlSurfaceRegistry.resume(danceView);
        if (savedModelFile != null) {
            String modelDir = savedModelDir;
            String modelFile = savedModelFile;
            String motionFile = savedMotion;
            savedModelDir = null;
            savedModelFile = null;
            savedMotion = null;
            Log.i("MMDWallpaperView", "onResume: 重建挂起释放的壁纸 MMD 场景 " + modelFile);
            reloadScene(modelDir, modelFile, motionFile);
        } else if (needsResume) {
            MmdModelLoader scene = manager != null ? manager.scene : null;
            if (scene != null) scene.startIdleLoop();
        }
        MmdModelLoader scene = manager != null ? manager.scene : null;
        applyZOrder(scene != null && scene.dancePlaying);
    }

    /**
     * Keeps the first file per name in scan order; a second Dance.vmd in another folder is
     * ignored.
     */
    public static HashMap<String, File> buildMotionMap(boolean isVmd) {
        HashMap<String, File> map = new HashMap<>();
        for (MmdManager.MotionEntry entry : isVmd ? MmdManager.getVmdEntries() : MmdManager.getAudioEntries()) {
            if (!map.containsKey(entry.name))
                map.put(entry.name, entry.file);
        }
        return map;
    }

    public static void refreshZOrder(MmdWallpaperView owner) {
        MmdModelLoader scene = owner.manager != null ? owner.manager.scene : null;
        owner.applyZOrder(scene != null && scene.dancePlaying);
    }

    /**
     * One step of a sequence: body, camera and face motion paths and the audio path (lipMotion), in the order
     * MMDTask resolves them.
     */
    public static final class SequenceStep {
        public final String bodyMotion;
        public final String faceMotion;
        public final String cameraMotion;
        public final String lipMotion;

        /**
         * Parameter order (body, camera, face, lip) differs from the field order, so callers pass
         * camera before face.
         */
        public SequenceStep(String bodyMotion, String cameraMotion, String faceMotion, String lipMotion) {
            this.bodyMotion = bodyMotion;
            this.faceMotion = faceMotion;
            this.cameraMotion = cameraMotion;
            this.lipMotion = lipMotion;
        }

    }

    public static final int SEQUENCE_START;

    static {
        SEQUENCE_START = 0;
    }
}
