package com.alvaza.browser.mmd;

import android.util.Log;

import app.files.DanceGroupStore;
import app.files.ThreadUtils;

import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.TextureFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import util.LogBuilder;

/** 按 kind 分派的任务：0 删除单个动作文件，1 卸载整个场景，2 装载音频并开始播放，其余解析舞蹈序列。 */
public final class MMDTask implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Its type depends on kind: MotionEntry, optional Runnable, String, or dir key String.
     */
    public final Object argument;

    public MMDTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup popup = (com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup) this.target;
                com.alvaza.browser.mmd.MmdManager.MotionEntry motionEntry = (com.alvaza.browser.mmd.MmdManager.MotionEntry) this.argument;
                popup.deleteFiles(motionEntry.file);
                return;
            case 1:
                com.alvaza.browser.mmd.MmdModelLoader loader = (com.alvaza.browser.mmd.MmdModelLoader) target;
                Runnable runnable = (Runnable) this.argument;
                ExecutorService executor = MmdModelLoader.BUILD_EXECUTOR;
                // The ticker is cancelled before teardown; kind 2 schedules it again.
                loader.cancelProgressTicker();
                loader.loadedExtras.clear();
                loader.savedTransforms = null;
                loader.savedCameraDistance = null;
                try {
                    // Detached before clearing, so no media completion reaches a scene that is
                    // being torn down.
                    loader.engine.setOnMediaCompletionListener(null);
                    loader.engine.releaseSceneCache();
                    ArrayList<com.alvaza.mmd.MikuModel> clear = loader.engine.clear();
                    // Cleared and evicted models both go through texture deletion and recycling.
                    clear.addAll(loader.engine.drainEvictedModels());
                    com.alvaza.mmd.MMGLSurfaceView mMGLSurfaceView = loader.glView;
                    // Without a GL view the textures are not deleted, but the models are still
                    // recycled.
                    if (mMGLSurfaceView != null) {
                        mMGLSurfaceView.deleteTextures(clear);
                    }
                    MmdModelLoader.recycleModels(clear);
                } catch (Exception e) {
                    Log.e("MMDModel", "unloadAll", e);
                }
                loader.dancePlaying = false;
                loader.danceEnded = false;
                loader.sceneReady = false;
                loader.modelLoaded = false;
                TextureFile.clearPreloadedUnder(loader.baseDir);
                Log.i("MMDModel", "unloadAll: scene cleared");
                // The callback runs last, after all state is reset. A null callback means no
                // follow-up.
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 2:
                com.alvaza.browser.mmd.MmdModelLoader loader2 = (com.alvaza.browser.mmd.MmdModelLoader) this.target;
                String str3 = (String) this.argument;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("file://");
                sb2.append(loader2.audioPath);
                CoreLogic coreLogic = loader2.engine;
                coreLogic.loadMedia(sb2.toString());
                // Looping is off, so completion fires once, through ModelEventTask kind 2.
                loader2.engine.setMediaLooping(false);
                loader2.engine.setOnMediaCompletionListener(new com.alvaza.browser.mmd.ModelEventTask(loader2, 2));
                // When no media loaded, the completion listener is removed and the dance runs on
                // the timer ticker instead.
                if (!loader2.engine.hasMedia()) {
                    Log.w("MMDModel", "startPlayback: 音频不可用, 退化定时器驱动舞蹈 " + loader2.audioPath);
                    loader2.engine.setOnMediaCompletionListener(null);
                    // toggleStartStop flips the state, so calling it while already playing would
                    // stop the dance.
                    if (!loader2.engine.isPlaying()) {
                        loader2.engine.toggleStartStop();
                    }
                    loader2.scheduleProgressTicker();
                    return;
                }
                if (!loader2.engine.isPlaying()) {
                    // Media starts only when not already playing; the ticker is scheduled in both
                    // cases.
                    loader2.startMediaWhenSceneReady(0, str3);
                }
                loader2.scheduleProgressTicker();
                return;
            default:
                com.alvaza.browser.mmd.MmdWallpaperView mmdWallpaperView = (com.alvaza.browser.mmd.MmdWallpaperView) this.target;
                String str = (String) this.argument;
                int sequenceStart = MmdWallpaperView.SEQUENCE_START;
                ArrayList arrayList = null;
                // A null or empty dir key leaves the sequence null, which SequenceStarter treats
                // as nothing to play.
                if (str == null || str.isEmpty()) {
                    Log.w("MMDWallpaperView", "[MMDseq] resolveDanceSequence: dirKey 为空, 无动作组");
                } else {
                    ArrayList loadGroups = DanceGroupStore.loadGroups(str);
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it = loadGroups.iterator();
                    while (it.hasNext()) {
                        DanceGroupStore.DanceItem danceItem = (DanceGroupStore.DanceItem) it.next();
                        // Only selected items with a non-empty vmdPath qualify.
                        if (danceItem.selected) {
                            String str2 = danceItem.vmdPath;
                            if (str2 != null && !str2.isEmpty()) {
                                arrayList2.add(danceItem);
                            }
                        }
                    }
                    if (arrayList2.isEmpty()) {
                        // Groups exist but none qualify, so there is no fallback and the sequence
                        // stays null.
                        if (!loadGroups.isEmpty()) {
                            Log.i("MMDWallpaperView", LogBuilder.startWith("[MMDseq] 动作组均未勾选: total=").append(loadGroups.size()).append(", 无动作可播").toString());
                        } else {
                            // Fallback applies only when there are no groups at all. It builds one
                            // step from dance.vmd in requestedDir, adds dance.mp3 only if it
                            // exists, and has no camera or face motion.
                            String str4 = mmdWallpaperView.requestedDir;
                            if (str4 != null && !str4.isEmpty()) {
                                File file = new File(mmdWallpaperView.requestedDir, "dance.vmd");
                                if (file.exists()) {
                                    File file2 = new File(mmdWallpaperView.requestedDir, "dance.mp3");
                                    ArrayList arrayList3 = new ArrayList();
                                    arrayList3.add(new MmdWallpaperView.SequenceStep(file.getAbsolutePath(), null, null, file2.exists() ? file2.getAbsolutePath() : null));
                                    CoreLogic.prefetchMotion(file.getAbsolutePath());
                                    arrayList = arrayList3;
                                    Log.i("MMDWallpaperView", "[MMDseq] 旧约定回退: dance.vmd");
                                }
                            }
                            if (arrayList == null) {
                                Log.i("MMDWallpaperView", "[MMDseq] 无动作组且无旧约定 dance.vmd: 无动作可播");
                            }
                        }
                    } else {
                        // Sorted first, so step order follows the comparator rather than load
                        // order.
                        Collections.sort(arrayList2, new app.launcher2.ItemComparator(6));
                        // The true map resolves body, camera and face paths; the false map
                        // resolves audio.
                        HashMap buildMotionMap = MmdWallpaperView.buildMotionMap(true);
                        HashMap buildMotionMap2 = MmdWallpaperView.buildMotionMap(false);
                        ArrayList arrayList4 = new ArrayList();
                        Iterator it2 = arrayList2.iterator();
                        while (it2.hasNext()) {
                            DanceGroupStore.DanceItem danceItem2 = (DanceGroupStore.DanceItem) it2.next();
                            File file3 = (File) buildMotionMap.get(danceItem2.vmdPath);
                            // A step is dropped only when its body vmd is missing. Missing camera,
                            // face or audio parts become null instead.
                            if (file3 == null) {
                                Log.w("MMDWallpaperView", LogBuilder.startWith("resolveDanceSequence: vmd not found for ").append(danceItem2.vmdPath).toString());
                            } else {
                                File file4 = null;
                                String str5 = danceItem2.cameraVmdPath;
                                File file5 = (str5 == null || str5.isEmpty()) ? null : (File) buildMotionMap.get(danceItem2.cameraVmdPath);
                                String str6 = danceItem2.facialVmdPath;
                                File file6 = (str6 == null || str6.isEmpty()) ? null : (File) buildMotionMap.get(danceItem2.facialVmdPath);
                                String str7 = danceItem2.audioPath;
                                if (str7 != null && !str7.isEmpty()) {
                                    file4 = (File) buildMotionMap2.get(danceItem2.audioPath);
                                }
                                arrayList4.add(new MmdWallpaperView.SequenceStep(file3.getAbsolutePath(), file5 != null ? file5.getAbsolutePath() : null, file6 != null ? file6.getAbsolutePath() : null, file4 != null ? file4.getAbsolutePath() : null));
                            }
                        }
                        Log.i("MMDWallpaperView", LogBuilder.startWith("[MMDseq] resolveDanceSequence: checked=").append(arrayList2.size()).append(" 命中vmd=").append(arrayList4.size()).append(" (vmd表=").append(buildMotionMap.size()).append(" 音频表=").append(buildMotionMap2.size()).append(")").toString());
                        // If no item resolved, the sequence stays null.
                        if (!arrayList4.isEmpty()) {
                            arrayList = arrayList4;
                            // The first step's motions are prefetched here; the full list is
                            // handed to DanceSequenceTask in the background.
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) arrayList.get(0)).bodyMotion);
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) arrayList.get(0)).faceMotion);
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) arrayList.get(0)).cameraMotion);
                            ThreadUtils.runInBackground(new com.alvaza.browser.mmd.DanceSequenceTask(3, arrayList));
                        }
                    }
                }
                // Always posted, even with a null list, so the starter runs in every outcome.
                ThreadUtils.runOnMainThread(new com.alvaza.browser.mmd.SequenceStarter(mmdWallpaperView, arrayList));
                return;
        }
    }
}
