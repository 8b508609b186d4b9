/*
 * Receives from MMDTask's resolve branch a list that may be null. On run it installs sequence
 * listeners on the current scene loader and starts step 0. It does nothing while a dance is
 * already playing or when no scene exists.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import util.LogBuilder;

/** mmd: 在主线程把解析出的动作序列交给当前场景，从第一组开始播放。 */
public final class SequenceStarter implements Runnable {
    public final com.alvaza.browser.mmd.MmdWallpaperView owner;
    public final List items;

    public SequenceStarter(com.alvaza.browser.mmd.MmdWallpaperView mmdWallpaperView, ArrayList arrayList) {
        this.owner = mmdWallpaperView;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        com.alvaza.browser.mmd.MmdWallpaperView mmdWallpaperView = this.owner;
        List<com.alvaza.browser.mmd.MmdWallpaperView.SequenceStep> list = this.items;
        com.alvaza.browser.mmd.MmdManager mmdManager = mmdWallpaperView.manager;
        MmdModelLoader mmdModelLoader = null;
        if (mmdManager != null) {
            mmdModelLoader = mmdManager.scene;
        }
        // Listeners are installed before the list is checked, so even with no steps, play-state
        // changes still refresh z-order and dance stops still reach SeqCompletionCallback.
        if (mmdModelLoader != null && !mmdModelLoader.dancePlaying) {
            mmdModelLoader.playStateListener = new com.alvaza.browser.mmd.SeqFinishCallback(mmdWallpaperView, 1);
            mmdModelLoader.sceneListener = new com.alvaza.browser.mmd.SeqCompletionCallback(mmdWallpaperView);
            StringBuilder str = LogBuilder.startWith("[MMDseq] 起序: items=");
            str.append(list == null ? "null(无动作组)" : (Object) Integer.valueOf(list.size()));
            Log.i("MMDWallpaperView", str.toString());
            // A null or empty list stops here and leaves the view's sequence fields unchanged.
            if (list == null || list.isEmpty()) {
                Log.w("MMDWallpaperView", "[MMDseq] 无动作组: 双指点击不播放 (不回退空闲动作)");
                return;
            }
            // The index starts at 0 so SeqCompletionCallback advances from the first step.
            mmdWallpaperView.sequence = list;
            mmdWallpaperView.sequenceIndex = 0;
            mmdWallpaperView.playSequenceStep(mmdModelLoader);
        }
    }
}
