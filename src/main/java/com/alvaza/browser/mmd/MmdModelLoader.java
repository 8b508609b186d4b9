/*
 * Coordinates loading, posing and playback of MMD models in a CoreLogic engine drawn by a GL
 * surface view. Each load request bumps a generation counter and queues an engine-load task, run
 * inline when there is no view. While the surface is not yet valid, the request also schedules a
 * background warm-up build. finalizeLoad commits a finished load: it checks the epoch, restores
 * transforms and selection, then attaches camera and facial tracks and starts media. Two
 * main-thread tickers share the playback flags: an idle loop that loops or rotates rest motions,
 * and a progress ticker that detects the end of a dance and calls restartDance. releaseForSuspend
 * and dispose stop both tickers and free textures and model buffers.
 */
package com.alvaza.browser.mmd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.DirectBufferPool;
import com.alvaza.mmd.MMGLSurfaceView;
import com.alvaza.mmd.Miku;
import com.alvaza.mmd.MikuModel;
import com.alvaza.mmd.TexInfo;
import com.alvaza.mmd.TextureFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.files.NamedThreadFactory;
import util.LogBuilder;

public final class MmdModelLoader {
    /**
     * Static two-thread pool shared by every loader instance, so preloadModels runs at most two
     * builds at once in the whole process.
     */
    public static final ExecutorService BUILD_EXECUTOR =
            Executors.newFixedThreadPool(2, new BuildThreadFactory());
    public final Context context;
    public final MMGLSurfaceView glView;
    public final CoreLogic engine;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String danceMotion;
    public String restMotion;
    public String facialVmdPath;
    public String cameraVmdPath;
    public String audioPath;
    public String preloadedDanceMotion;
    /** A one-shot motion that setModel loads instead of restMotion. */
    public String preloadedMotion;
    /**
     * Values handed over by a build; finalizeLoad copies each non-null one into the matching saved
     * field before restoreTransforms reads them.
     */
    public volatile float[][] pendingTransforms;
    public volatile float[] pendingCameraDistance;

    /**
     * Pair of camera distance and camera Y rotation, written by applyTransforms and restoreScene;
     * restoreTransforms passes only element 0 to the engine.
     */
    public volatile float[] savedCameraDistance;
    public volatile float[][] savedTransforms;

    public final ArrayList<ExtraModelEntry> extraModels = new ArrayList<>();

    /**
     * sceneReady gates the idle loop's reload of the next rest motion; modelLoaded and
     * currentEngineMotion let startMediaWhenSceneReady tell when the wanted motion is in the
     * engine.
     */
    public volatile boolean sceneReady = false;
    public volatile boolean modelLoaded = false;
    public volatile long frameSeq = 0;
    public volatile boolean dancePlaying = false;
    public volatile boolean danceEnded = false;
    public volatile String currentEngineMotion = null;

    public interface ReadyListener {}

    public volatile ReadyListener readyListener;

    public interface PlayStateListener {
        void onPlayState(boolean playing);
    }

    public volatile PlayStateListener playStateListener;

    public interface DanceStopListener {
        void onDanceStop();
    }

    public DanceStopListener sceneListener;

    /**
     * Incremented by loadMotion, releaseForSuspend and dispose; queued tasks are built with the
     * value current when they were queued.
     */
    public final AtomicLong generation = new AtomicLong();

    /**
     * Remaining out-of-memory reload attempts: finalizeLoad resets it to 3 on success and
     * decrements it on each retry.
     */
    public int retryCount = 3;

    public String baseDir;
    public String modelFileName;
    public ExecutorService loadExecutor;
    public Runnable idleLoopTicker;
    public volatile int idleIndex;
    public long lastIdleSwitchMs;
    public volatile boolean idleLoopActive;

    public Runnable progressTicker;
    public volatile OutOfMemoryError pendingOutOfMemory;
    /**
     * finalizeLoad skips any build whose generation argument differs from this value; dispose
     * increments it.
     */
    public volatile long epoch;
    /**
     * Grows by the contents of extraModels on each successful finalizeLoad; getExtraInfo reports
     * it, and releaseForSuspend and dispose empty it.
     */
    public final ArrayList<ExtraModelEntry> loadedExtras = new ArrayList<>();
    public ScheduledExecutorService scheduler;
    public ModelRefreshRunnable pendingSceneTask;
    public volatile List<String[]> pendingExtraInfo;

    public volatile ArrayList<String> idleMotions = new ArrayList<>();

    public MmdModelLoader(Context context, CoreLogic engine, MMGLSurfaceView glView) {
        this.context = context;
        this.engine = engine;
        this.glView = glView;
    }

    public static final class ExtraModelEntry {
        public final String motionPath;
        public final String baseDir;
        public final String extraPath;

        public ExtraModelEntry(String motionPath, String extraPath, String baseDir) {
            this.motionPath = motionPath;
            this.extraPath = extraPath;
            this.baseDir = baseDir;
        }
    }

    /**
     * Reads the listener into a local once, so that setting the field to null between the check
     * and the post cannot cause a null dereference.
     */
    public final void notifyReady(boolean isCurrent) {
        ReadyListener l = readyListener;
        if (l != null) mainHandler.post(new ActivityRunnable(l, isCurrent));
    }

    /**
     * Sets the active flag even when a ticker already runs. A new ticker is only made when none
     * exists and restMotion is set. The ticker ends itself on its first run after idleLoopActive
     * becomes false, and it clears idleLoopTicker so a later call can start a fresh one.
     */
    public final synchronized void startIdleLoop() {
        idleLoopActive = true;
        if (idleLoopTicker != null) return;
        if (restMotion == null) return;
        lastIdleSwitchMs = SystemClock.uptimeMillis();
        idleLoopTicker = new Runnable() {
            @Override
            public void run() {
                if (!idleLoopActive) {
                    idleLoopTicker = null;
                    return;
                }
                // Works only while no dance plays and the rest motion is the one loaded in the
                // engine; otherwise it just reschedules itself.
                if (dancePlaying || restMotion == null || !restMotion.equals(currentEngineMotion)) {
                } else {
                    int duration = engine.getDulation();
                    if (duration > 0) {
                        long now = SystemClock.uptimeMillis();
                        long sinceSwitch = now - lastIdleSwitchMs;
                        final ArrayList<String> motions = idleMotions;
                        int size = motions.size();
                        // Example: duration 5000 ms and two idle motions. At 8000 ms or more since
                        // the last switch, the index moves from 0 to 1. Below that, say at 7200
                        // ms, the engine seeks to 7200 % 5000 = 2200, looping the motion by wall
                        // clock. A single motion always loops.
                        if (size > 1 && sinceSwitch >= (long) duration + 3000L) {
                            idleIndex = (idleIndex + 1) % size;
                            String nextMotion = motions.get(idleIndex);
                            Log.i(
                                    "MMDModel",
                                    "idleLoop: 播完切换下一条 idle["+ idleIndex + "] " + nextMotion);
                            restMotion = nextMotion;
                            if (!dancePlaying && sceneReady) {
                                // The next motion becomes restMotion straight away, but it is only
                                // loaded into the engine when the scene is ready and no dance has
                                // started.
                                loadMotion(nextMotion, false);
                            }
                            lastIdleSwitchMs = SystemClock.uptimeMillis();
                        } else {
                            int pos = (int) (sinceSwitch % duration);
                            engine.seekTo(pos);
                        }
                    }
                }
                // Polls about 30 times a second; the first run comes 300 ms after start.
                mainHandler.postDelayed(this, 33);
            }
        };
        mainHandler.postDelayed(idleLoopTicker, 300);
    }

    /**
     * Resets each model's transform and spaces the models along X, centred on 0, 4.5 units apart.
     * If half the span would pass 6.5, the spacing shrinks to 13/(n-1), so the outer models sit at
     * ±6.5. For n=3 the models sit at -4.5, 0 and 4.5. For n=5 the span is 18, so the spacing is
     * 3.25 and the models run from -6.5 to 6.5.
     */
    public final void layoutModels() {
        final ArrayList<Miku> models = engine.getMiku();
        if (models == null) return;
        final int n = models.size();
        if (n == 0) return;
        float spacing = 4.5f;
        if (n > 1) {
            float span = (n - 1) * spacing;
            if (span / 2f > 6.5f) {
                float maxSpacing = 13f / (n - 1);
                spacing = maxSpacing;
            }
        }
        for (int i = 0; i < n; i++) {
            Miku model = models.get(i);
            model.resetTransform();
            model.mModelTransX = (i - (n - 1) / 2f) * spacing;
        }
    }

    /**
     * Leaves dance mode: it clears the flags, stops the progress ticker and drops the completion
     * listener. If the dance motion is the one in the engine, it queues DanceSequenceTask mode 1;
     * otherwise it reloads the rest motion without playing. The stop and play-state listeners fire
     * only when a dance was playing.
     */
    public final void restartDance() {
        boolean wasPlaying = dancePlaying;
        dancePlaying = false;
        danceEnded = false;
        cancelProgressTicker();
        engine.setOnMediaCompletionListener(null);
        if (danceMotion != null && danceMotion.equals(currentEngineMotion)) {
            final DanceSequenceTask run = new DanceSequenceTask(1, this);
            if (glView != null) glView.queueEvent(run);
            else run.run();
        } else {
            loadMotion(restMotion, false);
        }
        if (wasPlaying && sceneListener != null) sceneListener.onDanceStop();
        if (wasPlaying) {
            final PlayStateListener listener = playStateListener;
            if (listener != null) mainHandler.post(() -> listener.onPlayState(false));
        }
    }

    public final void cancelProgressTicker() {
        if (progressTicker != null) {
            mainHandler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
    }

    /**
     * Always replaces any earlier ticker. Polls every 300 ms after a 400 ms first delay. It counts
     * the dance as complete once the engine has stopped within 200 ms of the end; for example,
     * with a total of 10000 ms, a position of 9850 and a stopped engine, onDanceComplete is
     * called. The ticker stops rescheduling once dancePlaying is false or danceEnded is set.
     */
    public final void scheduleProgressTicker() {
        cancelProgressTicker();
        progressTicker = new Runnable() {
            @Override
            public void run() {
                if (!dancePlaying || danceEnded) return;
                int total = engine.getDulation();
                int pos = engine.getCurrentPositionMs();
                if (total > 0 && pos >= total - 200 && !engine.isPlaying()) {
                    MmdModelLoader.this.onDanceComplete();
                    return;
                }
                mainHandler.postDelayed(this, 300);
            }
        };
        mainHandler.postDelayed(progressTicker, 400);
    }

    public final void onDanceComplete() {
        Log.i(
                "MMDModel",
                "onDanceNaturalComplete: active=" + dancePlaying + " engine=" + currentEngineMotion);
        // A completion that arrives after the dance was already stopped does nothing.
        if (dancePlaying) restartDance();
    }

    /**
     * Commits a load on the calling thread. tParse is the uptime when parsing began and is used
     * only for the log timing. safeIndex is clamped to the model count, so with 3 models an index
     * of 5 selects model 0.
     */
    public final void finalizeLoad(
            final long myGen,
            int safeIndex,
            String danceToLoad,
            boolean isCurrent,
            final long tParse) {

        if (myGen != epoch) {
            Log.i("MMDModel", "stale build finalize skipped: epoch=" + myGen + " cur=" + epoch);
            return;
        }
        // Taken before the try, so the OOM catch can tell an error rethrown from a background
        // build from one raised during this commit.
        final boolean buildOutOfMemory = pendingOutOfMemory != null;
        try {

            // An OOM recorded by a background build is rethrown into the catch below.
            if (pendingOutOfMemory != null) {
                OutOfMemoryError oom = pendingOutOfMemory;
                pendingOutOfMemory = null;
                throw oom;
            }
            engine.setBaseDir(baseDir);
            if (!extraModels.isEmpty()) {
                for (ExtraModelEntry e : extraModels) loadedExtras.add(e);
            }
            if (pendingTransforms != null) savedTransforms = pendingTransforms;
            if (pendingCameraDistance != null) savedCameraDistance = pendingCameraDistance;
            // Models the engine evicted have their textures deleted through the view and their
            // buffers recycled here.
            java.util.ArrayList<MikuModel> evictedTex = engine.drainEvictedModels();
            if (!evictedTex.isEmpty()) {
                if (glView != null) glView.deleteTextures(evictedTex);
                recycleModels(evictedTex);
            }
            final int n0 = (engine.getMiku() == null) ? 0 : engine.getMiku().size();
            engine.setSelectedMiku((safeIndex >= 0 && safeIndex < n0) ? safeIndex : 0);
            restoreTransforms();

            engine.setScreenAngle(0);
            engine.rewind();

            modelLoaded = true;
            frameSeq = engine.getModelFrameSeq();
            currentEngineMotion = danceToLoad;
            retryCount = 3;
            Log.i(
                    "MMDModel",
                    "doEngineLoad OK: motion="+ danceToLoad+ " play="+ isCurrent+ " extras="+ loadedExtras.size()+ " [MMDtrace] 解析耗时=" + (SystemClock.uptimeMillis() - tParse)+ "ms (L3: 含后台构建等待)");
            // Always passes false, whether or not playback follows.
            notifyReady(false);
            // Camera, facial track and media are only attached when the load asked to play.
            if (isCurrent) {
                attachDanceCamera();
                attachDanceFacial();
                startMedia(danceToLoad);
            }
        } catch (OutOfMemoryError oom) {
            // An OOM raised by this commit itself goes to onBuildOutOfMemory, which stores it and
            // queues another step.
            if (!buildOutOfMemory) {
                onBuildOutOfMemory(oom);
                return;
            }
            // A build's OOM that onBuildOutOfMemory handed here is not handed back to it, which
            // would queue this step again forever: as after EngineLoadTask's OOM, the scene loads
            // its rest motion again 1500 ms later while retries remain.
            modelLoaded = false;
            if (retryCount > 0) {
                retryCount--;
                pendingSceneTask = new ModelRefreshRunnable(this, restMotion, false);
                mainHandler.postDelayed(pendingSceneTask, 1500);
            } else {
                notifyReady(false);
            }
        } catch (Exception e) {
            Log.e("MMDModel", "doEngineLoad finalize failed", e);
            modelLoaded = false;
            notifyReady(false);
        }
    }

    /**
     * With an existing audio file, it posts MMDTask mode 2 to the main thread. Without one, it
     * starts the engine if stopped and relies on the progress ticker to detect the end.
     */
    public final void startMedia(String danceToLoad) {
        cancelProgressTicker();
        if (audioPath != null && new File(audioPath).exists()) {
            mainHandler.post(new MMDTask(this, 2, danceToLoad));
        } else {
            engine.setOnMediaCompletionListener(null);
            if (!engine.isPlaying()) engine.toggleStartStop();
            scheduleProgressTicker();
        }
    }

    /**
     * Polls every 100 ms through ModelTask until the wanted motion is loaded, then starts the
     * engine if it is stopped. The && binds before the ||, so once attempt passes 60 (about 6 s),
     * playback is forced either way. It gives up at once if the dance was stopped.
     */
    public final void startMediaWhenSceneReady(int attempt, String motion) {
        if (!dancePlaying) return;
        if (modelLoaded && motion != null && motion.equals(currentEngineMotion) || attempt > 60) {
            if (attempt > 60) {
                Log.w("MMDModel", "startMediaWhenSceneReady: 等待场景就绪超时, 强制起播 " + motion);
            }
            if (!engine.isPlaying()) engine.toggleStartStop();
            return;
        }
        mainHandler.postDelayed(new ModelTask(this, motion, attempt), 100);
    }

    /**
     * Builds scenes in parallel on BUILD_EXECUTOR. The result is pre-filled with nulls so that
     * slot i always matches scene i; failed items stay null.
     */
    public final ArrayList<Miku> preloadModels(final ArrayList<CoreLogic.PrebuiltScene> scenes) {
        final int n = scenes.size();
        final ArrayList<Miku> result = new ArrayList<>(n);
        for (int k = 0; k < n; k++) result.add(null);
        if (n == 0) return result;
        final long t0 = SystemClock.uptimeMillis();

        // One physics world per scene that needs one, and -1 for the rest; the same array goes to
        // every build task.
        final int[] wIds = new int[n];
        for (int j = 0; j < n; j++) {
            wIds[j] =
                    CoreLogic.needsPhysicsWorld(scenes.get(j)) ? engine.allocPhysicsWorld() : -1;
        }
        final boolean[] inherit = engine.previewPhysicsFlags(scenes);
        final ArrayList<Future<?>> futs = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            futs.add(BUILD_EXECUTOR.submit(new MikuWarmupTask(this, scenes, i, wIds, inherit)));
        }
        boolean interrupted = false;
        // Collects results in order. A failed item frees its world and marks it -1, so the cleanup
        // below does not free it again.
        for (int i = 0; i < n; i++) {
            try {
                result.set(i, (Miku) futs.get(i).get());
            } catch (InterruptedException e) {
                interrupted = true;
                break;
            } catch (Throwable t) {
                Log.w("MMDModel", "warmup failed item[" + i + "]", t);

                engine.freePhysicsWorld(wIds[i]);
                wIds[i] = -1;
            }
        }
        // After an interrupt, every future is drained first, so no world is freed while a build
        // may still be using it. Slots that remain null, whether failed or never collected, then
        // have their worlds freed, and the interrupt flag is set again for the caller.
        if (interrupted) {
            // Wait for every submitted build to finish before freeing the worlds of failed items.
            for (Future<?> f : futs) {
                boolean drain = false;
                while (true) {
                    try {
                        f.get();
                        break;
                    } catch (InterruptedException e) {
                        // The interrupt is remembered and the wait retried; the flag is restored
                        // once this future has finished.
                        drain = true;
                    } catch (Throwable ignore) {
                        break;
                    }
                }
                if (drain) Thread.currentThread().interrupt();
            }

            for (int j = 0; j < n; j++) {
                if (result.get(j) == null) engine.freePhysicsWorld(wIds[j]);
            }
            Thread.currentThread().interrupt();
        }
        Log.i(
                "MMDModel",
                "warmup parallel: " + n + " 件, 耗时 " + (SystemClock.uptimeMillis() - t0) + "ms");
        return result;
    }

    /**
     * Loads the camera VMD when its file exists and logs any failure without rethrowing; with no
     * file, the engine camera is cleared.
     */
    public final void attachDanceCamera() {
        if (cameraVmdPath != null && new File(cameraVmdPath).exists()) {
            try {
                engine.loadCamera(cameraVmdPath);
                Log.i("MMDModel", "attachDanceCameraOnGl: camera VMD attached: " + cameraVmdPath);
            } catch (Throwable t) {
                Log.w(
                        "MMDModel",
                        "attachDanceCameraOnGl: loadCamera failed: " + cameraVmdPath,
                        t);
            }
        } else {
            engine.clearCamera();
        }
    }

    /**
     * Same pattern as attachDanceCamera, for the facial motion track.
     */
    public final void attachDanceFacial() {
        if (facialVmdPath != null && new File(facialVmdPath).exists()) {
            try {
                engine.loadFaceMotion(facialVmdPath);
                Log.i(
                        "MMDModel",
                        "attachDanceFacialOnGl: facial VMD attached: " + facialVmdPath);
            } catch (Throwable t) {
                Log.w(
                        "MMDModel",
                        "attachDanceFacialOnGl: loadFaceMotion failed: "
                                + facialVmdPath,
                        t);
            }
        } else {
            engine.clearFacial();
        }
    }

    /**
     * Swallows each model's failure so that the rest are still recycled, then empties the list.
     */
    public static void recycleModels(ArrayList<MikuModel> models) {
        if (models == null) return;
        for (MikuModel m : models) {
            if (m != null)
                try {
                    m.recycleBuffers();
                } catch (Throwable ignored) {
                }
        }
        models.clear();
    }

    /**
     * Stores the error for finalizeLoad to rethrow. It queues DanceSequenceTask mode 2 on the
     * view, or posts BackgroundTask mode 1 to the main thread when there is no view.
     */
    public final void onBuildOutOfMemory(OutOfMemoryError oom) {
        Log.e("MMDModel", "L3 background build OOM, 转 GL 线程走既有回收", oom);
        pendingOutOfMemory = oom;
        if (glView != null) glView.queueEvent(new DanceSequenceTask(2, this));
        else
            mainHandler.post(new BackgroundTask(1, this));
    }

    /**
     * Switches the engine base directory when the entry has one. When LogBuilder.isMotion accepts
     * the motion, it loads the entry's path with that motion; otherwise it loads the path as a
     * stage. It then selects the last model in the engine list.
     */
    public final void loadExtraModel(ExtraModelEntry entry, String motion) {
        String dir = entry.baseDir;
        if (dir != null) engine.setBaseDir(dir);
        if (motion != null && LogBuilder.isMotion(motion)) {
            engine.loadModelMotion(entry.motionPath, motion);
        } else {
            engine.loadStage(entry.motionPath);
        }
        final int count = (engine.getMiku() == null) ? 0 : engine.getMiku().size();
        if (count > 0) engine.setSelectedMiku(count - 1);
    }

    /**
     * Removes a pending OOM reload so that it cannot override a newer request.
     */
    public final void cancelSceneTask() {
        if (pendingSceneTask != null) {
            mainHandler.removeCallbacks(pendingSceneTask);
            pendingSceneTask = null;
        }
    }

    /**
     * When pendingExtraInfo is set, the extras already came with the current build, so only the
     * transforms are saved and ModelActionTask mode 0 applies them. Otherwise RestoreSceneTask
     * gets the current generation without incrementing it.
     */
    public final void restoreScene(
            ArrayList<String[]> extraInfo,
            float[][] transforms,
            float cameraDist,
            float cameraRotY) {
        if (pendingExtraInfo != null) {
            savedTransforms = transforms;
            savedCameraDistance = new float[]{cameraDist, cameraRotY};
            final Runnable run = new ModelActionTask(this, 0);
            if (glView != null) glView.queueEvent(run);
            else run.run();
            Log.i(
                    "MMDModel",
                    "restoreScene: 附加模型已随本次构建带入, 仅应用变换 extras="
                            + (extraInfo == null ? 0 : extraInfo.size()));
            return;
        }
        final long myGen = generation.get();
        final Runnable task = new RestoreSceneTask(this, myGen, extraInfo, transforms, cameraDist, cameraRotY);
        if (glView != null) glView.queueEvent(task);
        else task.run();
    }

    /**
     * Each call supersedes earlier requests: it increments the generation and cancels any pending
     * OOM reload before queuing EngineLoadTask.
     */
    public final void loadMotion(String motionPath, boolean play) {
        final long myGen = generation.incrementAndGet();

        cancelSceneTask();
        final Runnable task = new EngineLoadTask(this, myGen, motionPath, play);
        if (glView != null) {
            // While the surface is not valid, start a delayed background warm-up build, but only for an empty scene.
            if (!glView.getHolder().getSurface().isValid()
                    && baseDir != null && modelFileName != null) {
                final java.util.ArrayList<com.alvaza.mmd.Miku> cur = engine.getMiku();
                if (cur != null && !cur.isEmpty()) {
                    Log.i("MMDModel", "warm skip: 场景非空, 单套场景驻留不可预构建第二套");
                } else {
                try {
                    // Executors are made lazily on first warm-up and kept until dispose. Any
                    // failure here is swallowed, and the normal load below is still queued.
                    if (loadExecutor == null) loadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
                    if (scheduler == null) scheduler = Executors.newSingleThreadScheduledExecutor(new WarmThreadFactory());
                    final File dirF = new File(baseDir);
                    final String pmxAbs = new File(dirF, modelFileName).getAbsolutePath();
                    // The warm-up runs 350 ms later with the absolute path of the model file under
                    // baseDir.
                    scheduler.schedule(new WarmTask(this, myGen, motionPath, pmxAbs, 0), 350, TimeUnit.MILLISECONDS);
                } catch (Throwable ignore) {
                }
                }
            }
            glView.queueEvent(task);
        } else task.run();
    }

    /**
     * Copies the list and swaps the whole reference, so the idle ticker, which reads the field
     * once per tick, never sees a half-changed list. The index resets to 0, and the first entry
     * becomes the rest motion; an empty or null list leaves restMotion unchanged.
     */
    public final void setIdleMotions(java.util.List<String> list) {
        final java.util.ArrayList<String> copy = new java.util.ArrayList<>();
        if (list != null) copy.addAll(list);
        idleMotions = copy;
        idleIndex = 0;
        String first = copy.isEmpty() ? null : copy.get(0);
        if (first != null) restMotion = first;
    }

    /**
     * Rejects a name that MmdManager does not accept as audio and keeps the old path; null is
     * accepted and clears the audio.
     */
    public final void setDanceAudio(String path) {
        if (path != null && !MmdManager.isAudioFile(new File(path).getName())) {
            Log.e("MMDModel", "setDanceAudio: 非音频文件被拒收 " + path);
            return;
        }
        audioPath = path;
    }

    /**
     * Saves the pose, then applies it on the GL view through ModelEventTask mode 0, or directly
     * when there is no view.
     */
    public final void applyTransforms(float[][] transforms, float cameraDist, float cameraRotY) {
        savedTransforms = transforms;
        savedCameraDistance = new float[]{cameraDist, cameraRotY};
        if (glView != null) {
            glView.queueEvent(new ModelEventTask(this, 0));
        } else {
            restoreTransforms();
        }
    }

    /**
     * Each row is {baseDir, motionPath, extraPath}, which is not the order of the ExtraModelEntry
     * constructor arguments.
     */
    public final java.util.ArrayList<String[]> getExtraInfo() {
        java.util.ArrayList<String[]> result = new java.util.ArrayList<>();
        for (ExtraModelEntry e : loadedExtras) {
            result.add(new String[]{e.baseDir, e.motionPath, e.extraPath});
        }
        return result;
    }

    /**
     * Seven floats per model, in the order restoreTransforms reads them: translation X, Y and Z,
     * rotation Y, scale, rotation X and leg stretch.
     */
    public final float[][] captureTransforms() {
        final ArrayList<Miku> models = engine.getMiku();
        if (models == null) return new float[0][];
        final float[][] result = new float[models.size()][];
        for (int i = 0; i < models.size(); i++) {
            Miku m = models.get(i);
            result[i] =
                    new float[]{
                            m.mModelTransX,
                            m.mModelTransY,
                            m.mModelTransZ,
                            m.mModelRotY,
                            m.mModelScale,
                            m.mModelRotX,
                            m.mModelLegStretch
                    };
        }
        return result;
    }

    public final void restoreTransforms() {
        float[] cd = savedCameraDistance;
        // Only element 0 of the pair reaches the engine. Arrays shorter than 2 are ignored.
        if (cd != null && cd.length >= 2) {
            try {
                engine.setTouchCameraDist(cd[0]);
            } catch (Throwable ignored) {
            }
        }
        final float[][] t = savedTransforms;
        final ArrayList<Miku> models = engine.getMiku();
        if (models == null || models.isEmpty()) return;
        // With no saved pose, the default row layout is used.
        if (t == null || t.length == 0) {
            layoutModels();
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            // Entries shorter than 5 are skipped, and those models keep their current transform. A
            // missing rotation X becomes 0, while a missing leg stretch is left as it was.
            if (i >= t.length || t[i] == null || t[i].length < 5) continue;
            final Miku m = models.get(i);
            m.mModelTransX = t[i][0];
            m.mModelTransY = t[i][1];
            m.mModelTransZ = t[i][2];
            m.mModelRotY = t[i][3];
            m.mModelScale = t[i][4];
            m.mModelRotX = t[i].length >= 6 ? t[i][5] : 0f;
            if (t[i].length >= 7) m.mModelLegStretch = t[i][6];
        }
    }

    /**
     * Loads the dance without playing it, so a later playDance finds it in the engine and does not
     * reload. It skips the load when dancing, or when the dance is already current or preloaded.
     */
    public final void preloadRestDance() {
        if (danceMotion == null || danceMotion.isEmpty()) return;
        if (dancePlaying) return;
        if (danceMotion.equals(currentEngineMotion)) return;
        if (danceMotion.equals(preloadedDanceMotion)) return;
        Log.i("MMDModel", "preloadDanceAsRest: 预加载舞蹈为静止态 " + danceMotion);
        loadMotion(danceMotion, false);
    }

    /**
     * Returns false only when no dance motion is set. It marks playing before the load so that the
     * tickers and startMediaWhenSceneReady see the dance state.
     */
    public final boolean playDance() {
        if (danceMotion == null || danceMotion.isEmpty()) {
            Log.w("MMDModel", "playDance: no dance motion loaded");
            return false;
        }
        dancePlaying = true;
        danceEnded = false;
        final PlayStateListener listener = playStateListener;
        if (listener != null) mainHandler.post(() -> listener.onPlayState(true));
        if (danceMotion.equals(currentEngineMotion)) {
            final DanceSequenceTask run = new DanceSequenceTask(0, this);
            if (glView != null) glView.queueEvent(run);
            else run.run();
            return true;
        }
        loadMotion(danceMotion, true);
        return true;
    }

    /**
     * Frees the scene but keeps the executors and the epoch, so the loader can load again. Texture
     * ids from both the texture map and the toon list are gathered, skipping 0, and deleted in one
     * call before the buffers are recycled. Any failure is logged and stops the remaining cleanup.
     */
    public final void releaseForSuspend() {
        generation.incrementAndGet();
        cancelSceneTask();
        synchronized (this) {
            idleLoopActive = false;
            synchronized (this) {
                if (idleLoopTicker != null) {
                    mainHandler.removeCallbacks(idleLoopTicker);
                    idleLoopTicker = null;
                }
            }
        }
        cancelProgressTicker();
        try {
            engine.setOnMediaCompletionListener(null);
            engine.releaseSceneCache();

            java.util.ArrayList<MikuModel> all = engine.clear();
            all.addAll(engine.drainEvictedModels());
            final java.util.ArrayList<Integer> texIds = new java.util.ArrayList<>();
            for (MikuModel m : all) {
                if (m == null) continue;
                if (m.mTexture != null) {
                    for (TexInfo ti : m.mTexture.values()) {
                        if (ti != null && ti.tex != 0) texIds.add(ti.tex);
                    }
                }
                if (m.mToon != null) {
                    for (Integer t : m.mToon) {
                        if (t != null && t != 0) texIds.add(t);
                    }
                }
            }
            final int[] ids = new int[texIds.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = texIds.get(i);
            if (glView != null && ids.length > 0) {
                glView.deleteTextureIds(ids);
            }
            recycleModels(all);
            loadedExtras.clear();
            TextureFile.clearPreloadedUnder(baseDir);
            dancePlaying = false;
            danceEnded = false;
            sceneReady = false;
            modelLoaded = false;
            currentEngineMotion = null;
            Log.i(
                    "MMDModel",
                    "releaseForSuspend: 壁纸 MMD 场景已释放 (texIds=" + ids.length + ") pool=" + DirectBufferPool.stats());
        } catch (Throwable t) {
            Log.w("MMDModel", "releaseForSuspend", t);
        }
    }

    /**
     * Shuts the executors down and increments both the generation and the epoch, so pending
     * finalizeLoad calls for earlier builds are skipped. Unlike releaseForSuspend, it deletes
     * textures by model and leaves currentEngineMotion set.
     */
    public final void dispose() {
        generation.incrementAndGet();
        epoch++;
        if (loadExecutor != null) {
            loadExecutor.shutdownNow();
            loadExecutor = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        cancelSceneTask();
        synchronized (this) {
            idleLoopActive = false;
            synchronized (this) {
                if (idleLoopTicker != null) {
                    mainHandler.removeCallbacks(idleLoopTicker);
                    idleLoopTicker = null;
                }
            }
        }
        cancelProgressTicker();
        loadedExtras.clear();
        try {
            engine.setOnMediaCompletionListener(null);
            engine.releaseSceneCache();
            java.util.ArrayList<MikuModel> disposed = engine.clear();
            disposed.addAll(engine.drainEvictedModels());
            if (glView != null) glView.deleteTextures(disposed);
            recycleModels(disposed);
        } catch (Exception e) {
            Log.e("MMDModel", "dispose", e);
        }
        TextureFile.clearPreloadedUnder(baseDir);
        dancePlaying = false;
        danceEnded = false;
        sceneReady = false;
        modelLoaded = false;
    }
}
