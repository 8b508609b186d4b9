/*
 * Runs one model load for an MmdModelLoader. It drops the request if the loader's generation has
 * moved on, frees memory when headroom is short, captures the selection and touch transform, then
 * clears and recycles the old models. With a GL view it hands the build to a single background
 * thread; without one it loads, publishes and finalizes the scene on the calling thread. An
 * OutOfMemoryError tears the scene down and reschedules a ModelRefreshRunnable while retryCount
 * lasts. Any other exception just reports failure through notifyReady(false).
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;
import android.util.Log;

import app.files.NamedThreadFactory;

import com.alvaza.mmd.DirectBufferPool;
import com.alvaza.mmd.MMGLSurfaceView;
import com.alvaza.mmd.MikuModel;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 引擎模型加载任务：检查内存余量 → 保存触摸变换 → 清除旧模型 → 提交后台构建或同步加载。
 *
 * <p>OOM 时释放场景缓存与旧模型，并在剩余重试次数内延迟 1500ms 重新发起加载。
 */
public final class EngineLoadTask implements Runnable {
        private static final String TAG = "MMDModel";

        public final MmdModelLoader model;
        public final long loadGeneration;
        public final String motionName;
        public final boolean playAfterLoad;

        public EngineLoadTask(MmdModelLoader model, long loadGeneration, String motionName,
                       boolean playAfterLoad) {
            this.model = model;
            this.loadGeneration = loadGeneration;
            this.motionName = motionName;
            this.playAfterLoad = playAfterLoad;
        }

        @Override
        public void run() {
            final MmdModelLoader model = this.model;
            long t0;
            // The generation is checked before any work, so a request superseded by a later one
            // returns without touching the engine.
            if (loadGeneration != model.generation.get()) {
                Log.i(TAG, "stale engine load skipped: motion=" + motionName + " play=" + playAfterLoad);
                return;
            }
            if (model.baseDir == null || model.modelFileName == null) return;
            t0 = SystemClock.uptimeMillis();
            try {
                // 内存保护：确保有足够空间创建新模型
                Runtime gcRt = Runtime.getRuntime();
                // The loop runs at most three rounds of GC plus a 250 ms sleep, about 750 ms in
                // total, and stops as soon as headroom reaches 160 MB. Headroom is the maximum
                // heap minus used heap: 512 MB maximum with 400 MB used gives 112 MB, which
                // triggers a round.
                for (int gi = 0; gi < 3; gi++) {
                    long headroom = gcRt.maxMemory() - (gcRt.totalMemory() - gcRt.freeMemory());
                    if (headroom >= 160 * 1024 * 1024) break;
                    Log.i(TAG, "doEngineLoad: 内存余量仅 " + (headroom >> 20) + "MB, 催促GC后等待 (" + (gi + 1) + "/3)");
                    System.gc();
                    Thread.sleep(250);
                }
                long finalHead = gcRt.maxMemory() - (gcRt.totalMemory() - gcRt.freeMemory());
                // If GC could not free enough, the engine's scene cache is released before the old
                // models are dropped.
                if (finalHead < 160 * 1024 * 1024) {
                    model.engine.releaseSceneCache();
                }

                model.notifyReady(true);

                // 在 clear() 之前读取当前选中的模型
                int prevMiku = model.engine.getSelectedMiku();
                // 捕获触摸交互参数用于按模型恢复
                boolean hasPrevModel = model.engine.getMiku() != null && !model.engine.getMiku().isEmpty();
                // The touch rotation, translation, scale, camera distance and screen angle are
                // read before clear(), so the values from the outgoing scene can be reapplied to
                // the new one.
                float savedTouchRotY = model.engine.getTouchRotY();
                float savedTouchRotX = model.engine.getTouchRotX();
                float savedTouchTranslateX = model.engine.getTouchTranslateX();
                float savedTouchTranslateY = model.engine.getTouchTranslateY();
                float savedTouchTranslateZ = model.engine.getTouchTranslateZ();
                float savedTouchScale = model.engine.getTouchScale();
                float savedTouchCameraDist = model.engine.getTouchCameraDist();
                int savedScreenAngle = model.engine.getScreenAngle();
                // clear() returns the removed models. Their textures are deleted through the GL
                // view, when there is one, before the models are recycled.
                ArrayList<MikuModel> oldModels = model.engine.clear();

                if (model.glView != null) model.glView.deleteTextures(oldModels);
                MmdModelLoader.recycleModels(oldModels);

                // 递增加载序号
                model.epoch++;
                long epoch = model.epoch;

                final String fAbsPath = new File(model.baseDir, model.modelFileName).getAbsolutePath();

                // 有 GL 视图时：提交到单线程 loadExecutor 在后台构建模型
                if (model.glView != null) {
                    if (model.loadExecutor == null) {
                        // The executor is created lazily with one thread, so background builds run
                        // one at a time in submission order.
                        model.loadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
                    }
                    // The builder works on its own copy of loadedExtras. extraModels is emptied
                    // and then refilled only with the entries that pendingExtraInfo adds below.
                    final ArrayList<MmdModelLoader.ExtraModelEntry> safe = new ArrayList<>(model.loadedExtras);
                    model.extraModels.clear();
                    // 采用待用的变换与摄像机距离
                    if (model.pendingTransforms != null) {
                        model.savedTransforms = model.pendingTransforms;
                    }
                    if (model.pendingCameraDistance != null) {
                        model.savedCameraDistance = model.pendingCameraDistance;
                    }
                    if (model.pendingExtraInfo != null) {
                        // Each entry is read as [0] (the last constructor argument), [1] (a motion
                        // path that must exist on disk) and an optional [2]. An entry is skipped
                        // if it is shorter than two elements, has a null or missing path, or
                        // matches a motionPath already in the copy.
                        for (String[] em : model.pendingExtraInfo) {
                            if (em == null || em.length < 2 || em[1] == null) continue;
                            if (!new File(em[1]).exists()) continue;
                            boolean found = false;
                            for (MmdModelLoader.ExtraModelEntry e : safe) {
                                if (em[1].equals(e.motionPath)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) continue;
                            MmdModelLoader.ExtraModelEntry ne = new MmdModelLoader.ExtraModelEntry(
                                    em[1], em.length > 2 ? em[2] : null, em[0]);
                            safe.add(ne);
                            model.extraModels.add(ne);
                        }
                    }
                    // The touch values and screen angle go to BackgroundModelBuilder, and this
                    // method returns without applying them itself.
                    model.loadExecutor.execute(new BackgroundModelBuilder(model, 
                            epoch, safe, fAbsPath, model.baseDir, motionName, prevMiku, playAfterLoad,
                            t0, hasPrevModel, savedTouchRotY, savedTouchRotX, savedTouchTranslateX,
                            savedTouchTranslateY, savedTouchTranslateZ, savedTouchScale,
                            savedTouchCameraDist, savedScreenAngle));
                    return;
                }

                // 无 GL 视图时同步加载
                StampedPrebuiltScene snapshot = new StampedPrebuiltScene(model, model.generation.get(), epoch);
                model.engine.prepareInto(model.baseDir, fAbsPath, motionName, snapshot);
                // The snapshot carries the current generation and the new epoch. It is published
                // only when isCurrent() is true after preparation, but finalizeLoad runs either
                // way.
                if (snapshot.isCurrent()) model.engine.publishScene(snapshot);
                model.finalizeLoad(epoch, prevMiku, motionName, playAfterLoad, t0);
                // 恢复触摸交互参数
                if (hasPrevModel) {
                    model.engine.setTouchRotY(savedTouchRotY);
                    model.engine.setTouchRotX(savedTouchRotX);
                    model.engine.setTouchTranslateX(savedTouchTranslateX);
                    model.engine.setTouchTranslateY(savedTouchTranslateY);
                    model.engine.setTouchTranslateZ(savedTouchTranslateZ);
                    model.engine.setTouchScale(savedTouchScale);
                    model.engine.setTouchCameraDist(savedTouchCameraDist);
                }
                // 屏幕角度总是恢复
                model.engine.setScreenAngle(savedScreenAngle);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "doEngineLoad OOM", e);
                model.modelLoaded = false;
                model.currentEngineMotion = null;
                // If extra models were loaded, the too-many-models toast (kind 1) is posted to the
                // main handler.
                if (!model.loadedExtras.isEmpty()) {
                    model.mainHandler.post(new ModelEventTask(model, 1));
                }
                // Cleanup is wrapped so that a second failure while freeing cached, cleared or
                // evicted models cannot stop the retry scheduling below.
                try {
                    model.engine.releaseSceneCache();
                    ArrayList<MikuModel> dead = model.engine.clear();
                    ArrayList<MikuModel> evicted = model.engine.drainEvictedModels();
                    dead.addAll(evicted);
                    MMGLSurfaceView view = model.glView;
                    if (view != null) view.deleteTextures(dead);
                    MmdModelLoader.recycleModels(dead);
                } catch (Throwable ignored) {}
                System.gc();
                // 在剩余次数内延迟 1500ms 重试加载
                if (model.retryCount > 0) {
                    model.retryCount--;
                    Log.i(TAG, "doEngineLoad OOM: 延迟重试 1500ms 后, 剩余次数=" + model.retryCount
                            + " pool=" + DirectBufferPool.stats());
                    model.pendingSceneTask = new ModelRefreshRunnable(model, motionName, playAfterLoad);
                    model.mainHandler.postDelayed(model.pendingSceneTask, 1500);
                } else {
                    Log.e(TAG, "doEngineLoad OOM: retry budget exhausted");
                    model.notifyReady(false);
                }
            } catch (Exception e) {
                // Other exceptions are never retried; failure is reported at once.
                Log.e(TAG, "doEngineLoad failed", e);
                model.modelLoaded = false;
                model.notifyReady(false);
            }
    }
}
