/*
 * Runs one step of an MMD dance scene, picked by kind. Kind 0 attaches the dance camera and facial
 * motion, rewinds the engine and starts the dance motion's media. Kind 1 pauses and rewinds. Kind
 * 2 finalizes the scene's load with its current epoch and selected model. Any other kind warms the
 * cache for a dance sequence's later steps. The payload must fit the kind: an MmdModelLoader for
 * kinds 0 to 2, and a list of sequence steps otherwise.
 */
package com.alvaza.browser.mmd;

import android.os.SystemClock;

import com.alvaza.mmd.CoreLogic;

import java.util.List;

public final class DanceSequenceTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DanceSequenceTask(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MmdModelLoader mmdModelLoader = (MmdModelLoader) this.payload;
                mmdModelLoader.attachDanceCamera();
                mmdModelLoader.attachDanceFacial();
                mmdModelLoader.engine.rewind();
                mmdModelLoader.startMedia(mmdModelLoader.danceMotion);
                break;
            }
            case 1:{
                MmdModelLoader scene = (MmdModelLoader)payload;
                scene.engine.pause();
                scene.engine.rewind();
                break;
            }
            case 2:{
                MmdModelLoader scene = (MmdModelLoader)payload;
                // The time comes from uptimeMillis, the monotonic clock since boot, so wall-clock
                // changes do not shift it.
                scene.finalizeLoad(scene.epoch, scene.engine.getSelectedMiku(), null, false, SystemClock.uptimeMillis());
                break;
            }
            case 3:
            default:{
                final List<MmdWallpaperView.SequenceStep> seq =
                        (List<MmdWallpaperView.SequenceStep>)payload;
                int sequenceStart = MmdWallpaperView.SEQUENCE_START;
                // 后台预热：把除首步外的骨骼/表情/相机 VMD 提前读入缓存
                for (int start = 1; start < seq.size(); start++) {
                    CoreLogic.prefetchMotion(seq.get(start).bodyMotion);
                    CoreLogic.prefetchMotion(seq.get(start).faceMotion);
                    CoreLogic.prefetchMotion(seq.get(start).cameraMotion);
                }
                break;
            }
        }
    }
}
