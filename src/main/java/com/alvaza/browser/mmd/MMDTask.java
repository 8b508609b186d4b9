/*
 * Runs one of four jobs chosen by kind, with target and argument cast to types that depend on that
 * kind. The unload job tears down the scene held by a MmdModelLoader, resets its flags, then runs
 * an optional follow-up. The playback job feeds the loader's audio file to its engine and falls
 * back to a timer-driven dance when the engine reports no media. The default job reads the saved
 * dance groups for a directory key, turns the selected ones into sequence steps, and posts the
 * result, even when null, to SequenceStarter on the main thread.
 */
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
    /**
     * kind picks the branch in run; target and argument have no fixed type and each branch casts
     * them to what it expects.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, kind, argument, unlike BackgroundTask, which takes kind
     * first.
     */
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
                // Deletes only this one entry's file, unlike BackgroundTask kind 0, which deletes
                // every entry in the popup.
                popup.deleteFiles(motionEntry.file);
                return;
            case 1:
                com.alvaza.browser.mmd.MmdModelLoader loader = (com.alvaza.browser.mmd.MmdModelLoader) target;
                Runnable runnable = (Runnable) this.argument;
                ExecutorService executor = MmdModelLoader.BUILD_EXECUTOR;
                // These loader resets sit outside the try, so they take effect even if the engine
                // teardown below throws.
                loader.cancelProgressTicker();
                loader.loadedExtras.clear();
                loader.savedTransforms = null;
                loader.savedCameraDistance = null;
                try {
                    // The completion listener is detached first, so the engine no longer holds a
                    // listener while its scene is being cleared.
                    loader.engine.setOnMediaCompletionListener(null);
                    loader.engine.releaseSceneCache();
                    // clear() returns the models removed from the scene; evicted models are
                    // appended so that textures are deleted and models recycled for both sets
                    // together.
                    ArrayList<com.alvaza.mmd.MikuModel> clear = loader.engine.clear();
                    clear.addAll(loader.engine.drainEvictedModels());
                    com.alvaza.mmd.MMGLSurfaceView mMGLSurfaceView = loader.glView;
                    // With no GL view attached, texture deletion is skipped, but the models are
                    // still recycled.
                    if (mMGLSurfaceView != null) {
                        mMGLSurfaceView.deleteTextures(clear);
                    }
                    MmdModelLoader.recycleModels(clear);
                } catch (Exception e) {
                    // Teardown failures are logged and swallowed; the state below is still reset.
                    Log.e("MMDModel", "unloadAll", e);
                }
                // The four flags are reset after the try, so the loader reads as empty whether or
                // not teardown succeeded; preloaded textures under baseDir are dropped too.
                loader.dancePlaying = false;
                loader.danceEnded = false;
                loader.sceneReady = false;
                loader.modelLoaded = false;
                TextureFile.clearPreloadedUnder(loader.baseDir);
                Log.i("MMDModel", "unloadAll: scene cleared");
                // The optional follow-up runs on this same thread, only after the scene has been
                // cleared; null means nothing more to do.
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 2:
                com.alvaza.browser.mmd.MmdModelLoader loader2 = (com.alvaza.browser.mmd.MmdModelLoader) this.target;
                String motion = (String) this.argument;
                StringBuilder mediaUrl = new StringBuilder();
                mediaUrl.append("file://");
                mediaUrl.append(loader2.audioPath);
                CoreLogic coreLogic = loader2.engine;
                coreLogic.loadMedia(mediaUrl.toString());
                // Looping is turned off so that the completion listener, ModelEventTask kind 2,
                // can fire when the track ends.
                loader2.engine.setMediaLooping(false);
                loader2.engine.setOnMediaCompletionListener(new com.alvaza.browser.mmd.ModelEventTask(loader2, 2));
                // If the engine has no media after loadMedia, the completion listener is removed
                // and the dance is started directly with toggleStartStop, unless it is already
                // playing. Progress then relies on the ticker alone.
                if (!loader2.engine.hasMedia()) {
                    Log.w("MMDModel", "startPlayback: 音频不可用, 退化定时器驱动舞蹈 " + loader2.audioPath);
                    loader2.engine.setOnMediaCompletionListener(null);
                    if (!loader2.engine.isPlaying()) {
                        loader2.engine.toggleStartStop();
                    }
                    loader2.scheduleProgressTicker();
                    return;
                }
                // With media present, starting is handed to startMediaWhenSceneReady with 0 and
                // the motion argument, unless the engine already plays; the ticker is scheduled in
                // both paths.
                if (!loader2.engine.isPlaying()) {
                    loader2.startMediaWhenSceneReady(0, motion);
                }
                loader2.scheduleProgressTicker();
                return;
            default:
                // Default kind: target is the wallpaper view and argument its directory key.
                // sequence stays null unless a playable list is built.
                com.alvaza.browser.mmd.MmdWallpaperView mmdWallpaperView = (com.alvaza.browser.mmd.MmdWallpaperView) this.target;
                String dirKey = (String) this.argument;
                int sequenceStart = MmdWallpaperView.SEQUENCE_START;
                ArrayList sequence = null;
                // A null or empty key skips every lookup, and SequenceStarter then receives null.
                if (dirKey == null || dirKey.isEmpty()) {
                    Log.w("MMDWallpaperView", "[MMDseq] resolveDanceSequence: dirKey 为空, 无动作组");
                } else {
                    ArrayList loadGroups = DanceGroupStore.loadGroups(dirKey);
                    ArrayList selectedItems = new ArrayList();
                    Iterator it = loadGroups.iterator();
                    // Keeps only items that are marked selected and also name a body vmd path; all
                    // others are dropped.
                    while (it.hasNext()) {
                        DanceGroupStore.DanceItem danceItem = (DanceGroupStore.DanceItem) it.next();
                        if (danceItem.selected) {
                            String vmdPath = danceItem.vmdPath;
                            if (vmdPath != null && !vmdPath.isEmpty()) {
                                selectedItems.add(danceItem);
                            }
                        }
                    }
                    // If groups exist but none qualify, nothing plays. The legacy fallback applies
                    // only when the key has no groups at all.
                    if (selectedItems.isEmpty()) {
                        if (!loadGroups.isEmpty()) {
                            Log.i("MMDWallpaperView", LogBuilder.startWith("[MMDseq] 动作组均未勾选: total=").append(loadGroups.size()).append(", 无动作可播").toString());
                        } else {
                            // Legacy fallback: a dance.vmd directly in requestedDir becomes a
                            // single step with no camera or face motion, using dance.mp3 as audio
                            // when it exists, and its body motion is prefetched.
                            String requestedDir = mmdWallpaperView.requestedDir;
                            if (requestedDir != null && !requestedDir.isEmpty()) {
                                File danceVmd = new File(mmdWallpaperView.requestedDir, "dance.vmd");
                                if (danceVmd.exists()) {
                                    File danceMp3 = new File(mmdWallpaperView.requestedDir, "dance.mp3");
                                    ArrayList fallbackSteps = new ArrayList();
                                    fallbackSteps.add(new MmdWallpaperView.SequenceStep(danceVmd.getAbsolutePath(), null, null, danceMp3.exists() ? danceMp3.getAbsolutePath() : null));
                                    CoreLogic.prefetchMotion(danceVmd.getAbsolutePath());
                                    sequence = fallbackSteps;
                                    Log.i("MMDWallpaperView", "[MMDseq] 旧约定回退: dance.vmd");
                                }
                            }
                            if (sequence == null) {
                                Log.i("MMDWallpaperView", "[MMDseq] 无动作组且无旧约定 dance.vmd: 无动作可播");
                            }
                        }
                    } else {
                        // Selected items are sorted with ItemComparator(6) before mapping, so step
                        // order follows that comparator, not load order.
                        Collections.sort(selectedItems, new app.launcher2.ItemComparator(6));
                        // Two lookup maps from buildMotionMap, true for motion files and false for
                        // audio files; the item's path strings are looked up in them to get actual
                        // Files.
                        HashMap motionFiles = MmdWallpaperView.buildMotionMap(true);
                        HashMap audioFiles = MmdWallpaperView.buildMotionMap(false);
                        ArrayList steps = new ArrayList();
                        Iterator selectedIt = selectedItems.iterator();
                        while (selectedIt.hasNext()) {
                            DanceGroupStore.DanceItem selectedItem = (DanceGroupStore.DanceItem) selectedIt.next();
                            File bodyFile = (File) motionFiles.get(selectedItem.vmdPath);
                            // An item whose body vmd is not in the map is skipped with a warning.
                            // Camera, face and audio are optional and become null when blank or
                            // not found.
                            if (bodyFile == null) {
                                Log.w("MMDWallpaperView", LogBuilder.startWith("resolveDanceSequence: vmd not found for ").append(selectedItem.vmdPath).toString());
                            } else {
                                File audioFile = null;
                                String cameraVmdPath = selectedItem.cameraVmdPath;
                                File cameraFile = (cameraVmdPath == null || cameraVmdPath.isEmpty()) ? null : (File) motionFiles.get(selectedItem.cameraVmdPath);
                                String facialVmdPath = selectedItem.facialVmdPath;
                                File faceFile = (facialVmdPath == null || facialVmdPath.isEmpty()) ? null : (File) motionFiles.get(selectedItem.facialVmdPath);
                                String audioPath = selectedItem.audioPath;
                                if (audioPath != null && !audioPath.isEmpty()) {
                                    audioFile = (File) audioFiles.get(selectedItem.audioPath);
                                }
                                steps.add(new MmdWallpaperView.SequenceStep(bodyFile.getAbsolutePath(), cameraFile != null ? cameraFile.getAbsolutePath() : null, faceFile != null ? faceFile.getAbsolutePath() : null, audioFile != null ? audioFile.getAbsolutePath() : null));
                            }
                        }
                        // Compares checked items with resolved steps, e.g. checked=3 with 2 hits
                        // means one body vmd was not found.
                        Log.i("MMDWallpaperView", LogBuilder.startWith("[MMDseq] resolveDanceSequence: checked=").append(selectedItems.size()).append(" 命中vmd=").append(steps.size()).append(" (vmd表=").append(motionFiles.size()).append(" 音频表=").append(audioFiles.size()).append(")").toString());
                        // Only the first step's body, face and camera motions are prefetched here,
                        // and face or camera may be null. The full list also goes to
                        // DanceSequenceTask kind 3 in the background.
                        if (!steps.isEmpty()) {
                            sequence = steps;
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) sequence.get(0)).bodyMotion);
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) sequence.get(0)).faceMotion);
                            CoreLogic.prefetchMotion(((MmdWallpaperView.SequenceStep) sequence.get(0)).cameraMotion);
                            ThreadUtils.runInBackground(new com.alvaza.browser.mmd.DanceSequenceTask(3, sequence));
                        }
                    }
                }
                // Posted in every outcome of this branch, including a null sequence, so
                // SequenceStarter decides what an empty result means.
                ThreadUtils.runOnMainThread(new com.alvaza.browser.mmd.SequenceStarter(mmdWallpaperView, sequence));
                return;
        }
    }
}
