/*
 * Builds the main model and each extra scene in parallel, then hands usable results to the GL
 * thread. run() makes one stamped scene slot per model, submits one build task per slot to the
 * shared build executor, waits for every task in order, and passes per-slot outcomes to
 * BuildTriage. Discarded slots have their models recycled; kept slots are preloaded and published
 * through a queued GL event, followed by a camera state event. OutOfMemoryError goes to the
 * manager's handler; other exceptions are logged and reported via the main handler.
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;
import android.util.Log;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.MikuModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import buildplan.BuildTriage;

public final class BackgroundModelBuilder implements Runnable {
    public final MmdModelLoader manager;
    /**
     * Stored as each slot's sceneVersion, which isCurrent compares with manager.epoch, and passed
     * on to the publish and camera tasks.
     */
    public final long generation;
    /**
     * Entry i is built into prebuilt slot i + 1, after the main model's slot 0.
     */
    public final ArrayList<MmdModelLoader.ExtraModelEntry> scenes;
    public final String modelPath;
    public final String modelName;
    /**
     * When non-null it names every extra build task in place of the entry's extraPath.
     */
    public final String fallbackName;
    public final int modelKind;
    public final boolean visible;
    public final long startTime;
    public final boolean loop;
    public final float positionX;
    public final float positionY;
    public final float positionZ;
    public final float rotationX;
    public final float rotationY;
    public final float rotationZ;
    public final float scale;
    public final int layer;

    public BackgroundModelBuilder(MmdModelLoader manager, long generation, ArrayList<MmdModelLoader.ExtraModelEntry> scenes, String modelPath, String modelName, String fallbackName, int modelKind, boolean visible, long startTime, boolean loop, float positionX, float positionY, float positionZ, float rotationX, float rotationY, float rotationZ, float scale, int layer) {
        this.manager = manager;
        this.generation = generation;
        this.scenes = scenes;
        this.modelPath = modelPath;
        this.modelName = modelName;
        this.fallbackName = fallbackName;
        this.modelKind = modelKind;
        this.visible = visible;
        this.startTime = startTime;
        this.loop = loop;
        this.positionX = positionX;
        this.positionY = positionY;
        this.positionZ = positionZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scale = scale;
        this.layer = layer;
    }

    @Override
    public final void run() {
        MmdModelLoader manager = this.manager;
        long generation = this.generation;
        ArrayList<MmdModelLoader.ExtraModelEntry> scenes = this.scenes;
        String modelPath = this.modelPath;
        String modelName = this.modelName;
        String fallbackName = this.fallbackName;
        int modelKind = this.modelKind;
        boolean visible = this.visible;
        long startTime = this.startTime;
        boolean loop = this.loop;
        float positionX = this.positionX;
        float positionY = this.positionY;
        float positionZ = this.positionZ;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;
        float scale = this.scale;
        int layer = this.layer;
        try {
            long startUptime = SystemClock.uptimeMillis();
            ArrayList prebuilt = new ArrayList();
            // Each slot records the manager's generation counter as read now and this build's
            // generation; a later change to either counter makes isCurrent false.
            prebuilt.add(new StampedPrebuiltScene(manager, manager.generation.get(), generation));
            for (int index = 0; index < scenes.size(); index++) {
                prebuilt.add(new StampedPrebuiltScene(manager, manager.generation.get(), generation));
            }
            // futures[i] fills prebuilt slot i, so one index serves futures, prebuilt,
            // failedWithOom and outcomes.
            ArrayList futures = new ArrayList(prebuilt.size());
            final HashSet seenPaths = new HashSet();
            // The main model's path is claimed first. Null and empty paths both map to "", so if
            // modelPath is empty, an extra with a null or empty motion path gets firstUse false.
            seenPaths.add((modelPath == null || modelPath.length() == 0) ? "" : new File(modelPath).getAbsolutePath());
            futures.add(MmdModelLoader.BUILD_EXECUTOR.submit(new PrebuildMainTask(manager, modelName, modelPath, fallbackName, prebuilt)));
            for (int index = 0; index < scenes.size(); index++) {
                MmdModelLoader.ExtraModelEntry extraModelEntry = scenes.get(index);
                String extraName = fallbackName != null ? fallbackName : extraModelEntry.extraPath;
                String motionPath = extraModelEntry.motionPath;
                // Only the first task that uses a given file gets to own it
                boolean firstUse = seenPaths.add((motionPath == null || motionPath.length() == 0) ? "" : new File(motionPath).getAbsolutePath());
                ExecutorService executorService = MmdModelLoader.BUILD_EXECUTOR;
                int sceneIndex = index + 1;
                futures.add(executorService.submit(new PrebuildAddonTask(manager, extraModelEntry, extraName, prebuilt, sceneIndex, firstUse)));
            }
            OutOfMemoryError outOfMemoryError = null;
            boolean[] failedWithOom = new boolean[prebuilt.size()];
            int waitIndex = 0;
            boolean interrupted = false;
            // Waits on each future once, in submission order. An interrupt abandons the current
            // wait and moves on; the thrown InterruptedException has cleared the interrupt status,
            // so later waits block normally.
            while (true) {
                if (waitIndex < futures.size()) {
                    try {
                        ((Future) futures.get(waitIndex)).get();
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        boolean isOom = cause instanceof OutOfMemoryError;
                        failedWithOom[waitIndex] = isOom;
                        // Only the main model's OutOfMemoryError is kept for rethrow; an extra's
                        // OOM is flagged and logged like other failures.
                        if (waitIndex == 0 && isOom) {
                            outOfMemoryError = (OutOfMemoryError) cause;
                        } else {
                            StringBuilder message = new StringBuilder().append("model build failed: ");
                            Object failedPath = waitIndex == 0 ? modelPath : ((MmdModelLoader.ExtraModelEntry) scenes.get(waitIndex - 1)).motionPath;
                            Log.w("MMDModel", message.append(failedPath).toString(), cause);
                        }
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                    waitIndex++;
                } else {
                    if (interrupted) {
                        // Let every task settle before harvesting, ignoring their failures
                        for (int drainIndex = 0; drainIndex < futures.size(); drainIndex++) {
                            boolean drainInterrupted = false;
                            Future future = (Future) futures.get(drainIndex);
                            // get() is retried after each interrupt, and the interrupt is
                            // re-asserted only after that future completes, so the wait is not cut
                            // short and the status is not lost.
                            while (true) {
                                try {
                                    future.get();
                                    break;
                                } catch (InterruptedException e) {
                                    drainInterrupted = true;
                                } catch (Throwable th) {
                                    break;
                                }
                            }
                            if (drainInterrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    break;
                }
            }
            // A slot without a model reports its OOM flag; one with a model reports whether
            // isCurrent still holds.
            ArrayList outcomes = new ArrayList(prebuilt.size());
            for (int index = 0; index < prebuilt.size(); index++) {
                CoreLogic.PrebuiltScene prebuiltScene = (CoreLogic.PrebuiltScene) prebuilt.get(index);
                if (prebuiltScene.model == null) {
                    outcomes.add(new BuildTriage.SceneOutcome(false, false, failedWithOom[index]));
                } else {
                    outcomes.add(new BuildTriage.SceneOutcome(true, prebuiltScene.isCurrent(), false));
                }
            }
            // BuildTriage gets the first loop's interrupted flag with the outcomes; its discard
            // and keep index lists drive the code below.
            BuildTriage triage = BuildTriage.evaluate(outcomes, interrupted);
            for (Object discarded : Collections.unmodifiableList(triage.discard)) {
                CoreLogic.PrebuiltScene discardedScene = (CoreLogic.PrebuiltScene) prebuilt.get(((Integer) discarded).intValue());
                MikuModel mikuModel = discardedScene.model;
                ArrayList toRecycle = new ArrayList(1);
                // A discarded slot may hold no model, in which case recycleModels gets an empty
                // list.
                if (mikuModel != null) {
                    toRecycle.add(mikuModel);
                }
                MmdModelLoader.recycleModels(toRecycle);
                // With the reference cleared this slot's isCurrent returns false.
                discardedScene.model = null;
            }
            ArrayList readyScenes = new ArrayList();
            for (Object kept : Collections.unmodifiableList(triage.keep)) {
                readyScenes.add((CoreLogic.PrebuiltScene) prebuilt.get(((Integer) kept).intValue()));
            }
            // Discarded models are recycled before this throw and the interrupted return below;
            // the throw is caught by run()'s outer handlers.
            if (triage.rethrowOutOfMemory) {
                throw outOfMemoryError;
            }
            if (interrupted) {
                Log.i("MMDModel", "build aborted (实例已废弃), 在途产物已收割");
                return;
            }
            // Heap figures are bytes shifted right by 20, giving whole MiB: 52428800 used bytes
            // logs as 50.
            Log.i("MMDModel", "build parallel: " + readyScenes.size() + "/" + futures.size() + " 件可用, 耗时 " + (SystemClock.uptimeMillis() - startUptime) + "ms, 堆 " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20) + "/" + (Runtime.getRuntime().maxMemory() >> 20) + "MB");
            boolean empty = readyScenes.isEmpty();
            if (!empty) {
                // Preloading runs on this builder thread; only publishing is queued to the GL
                // view.
                ArrayList preloaded = manager.preloadModels(readyScenes);
                manager.glView.queueEvent(new PublishBatchTask(manager, generation, readyScenes, preloaded));
            }
            // Queued after the publish event and even when no scene is ready, so camera state is
            // delivered either way.
            manager.glView.queueEvent(new CameraStateTask(manager, generation, modelKind, fallbackName, visible, startTime, loop, positionX, positionY, positionZ, rotationX, rotationY, rotationZ, scale, layer));
        } catch (OutOfMemoryError e) {
            manager.onBuildOutOfMemory(e);
        } catch (Exception e) {
            Log.e("MMDModel", "background build failed", e);
            // Reports the failure to the manager on the main handler with action code 1.
            manager.mainHandler.post(new ModelActionTask(manager, 1));
        }
    }
}
