/*
 * One object serving three listener roles, each casting owner to what it needs. As a dance-stop
 * listener it treats owner as MmdWallpaperView and advances that view's sequence. As a play-state
 * listener it refreshes the view's z-order, and as a confirm listener it runs owner as a Runnable,
 * so valid uses depend on what the creator passed.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import app.popup.anim.ConfirmListener;
import util.LogBuilder;

import java.util.List;

public final class SeqCompletionCallback implements com.alvaza.browser.mmd.MmdModelLoader.PlayStateListener, com.alvaza.browser.mmd.MmdModelLoader.DanceStopListener, ConfirmListener {
    public final Object owner;

    public SeqCompletionCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onDanceStop() {
        com.alvaza.browser.mmd.MmdWallpaperView mmdWallpaperView = (com.alvaza.browser.mmd.MmdWallpaperView) this.owner;
        com.alvaza.browser.mmd.MmdManager mmdManager = mmdWallpaperView.manager;
        MmdModelLoader mmdModelLoader = null;
        if (mmdManager != null) {
            mmdModelLoader = mmdManager.scene;
        }
        // A stop with no manager or scene is ignored.
        if (mmdModelLoader != null) {
            StringBuilder sb2 = LogBuilder.startWith("[MMDseq] onSeqGroupComplete idx=");
            sb2.append(mmdWallpaperView.sequenceIndex);
            sb2.append(" size=");
            List<com.alvaza.browser.mmd.MmdWallpaperView.SequenceStep> list = mmdWallpaperView.sequence;
            sb2.append(list == null ? 0 : list.size());
            Log.i("MMDWallpaperView", sb2.toString());
            List<com.alvaza.browser.mmd.MmdWallpaperView.SequenceStep> list2 = mmdWallpaperView.sequence;
            // End of the sequence, when there is no list or idx is the last one, e.g. idx 2 of
            // size 3: the list is cleared and the index reset to 0.
            if (list2 == null || mmdWallpaperView.sequenceIndex + 1 >= list2.size()) {
                mmdWallpaperView.sequence = null;
                mmdWallpaperView.sequenceIndex = 0;
                // Only when the idle loop is active are dance state reset and the rest motion
                // loaded. wasPlaying is read first, so a false play state is posted to the main
                // handler only if a dance was actually playing.
                if (mmdModelLoader.idleLoopActive) {
                    boolean wasPlaying = mmdModelLoader.dancePlaying;
                    mmdModelLoader.dancePlaying = false;
                    mmdModelLoader.danceEnded = false;
                    mmdModelLoader.cancelProgressTicker();
                    mmdModelLoader.engine.setOnMediaCompletionListener(null);
                    if (wasPlaying) {
                        com.alvaza.browser.mmd.MmdModelLoader.PlayStateListener playStateListener = mmdModelLoader.playStateListener;
                        if (playStateListener != null) {
                            mmdModelLoader.mainHandler.post(() -> playStateListener.onPlayState(false));
                        }
                    }
                    mmdModelLoader.loadMotion(mmdModelLoader.restMotion, false);
                    return;
                }
                return;
            }
            // Otherwise the next step plays, e.g. idx 0 of size 3 moves to 1.
            mmdWallpaperView.sequenceIndex++;
            mmdWallpaperView.playSequenceStep(mmdModelLoader);
        }
    }

    @Override
    public final void onPlayState(boolean playing) {
        com.alvaza.browser.mmd.MmdWallpaperView.refreshZOrder((com.alvaza.browser.mmd.MmdWallpaperView) this.owner);
    }

    /**
     * Here owner must be a Runnable; it runs on the calling thread.
     */
    @Override
    public final void onConfirm() {
        ((Runnable) this.owner).run();
    }
}
