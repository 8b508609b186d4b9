/*
 * Play-state listener that refreshes the owning wallpaper view's z-order for any playing value.
 */
package com.alvaza.browser.mmd;

public final class SeqFinishCallback implements com.alvaza.browser.mmd.MmdModelLoader.PlayStateListener {
    public final MmdWallpaperView owner;
    public final int mode;

    public SeqFinishCallback(MmdWallpaperView mmdWallpaperView, int mode) {
        this.mode = mode;
        this.owner = mmdWallpaperView;
    }

    @Override
    public final void onPlayState(boolean playing) {
        // mode is stored, but every value takes this single branch.
        switch (this.mode) {
            default:
                MmdWallpaperView.refreshZOrder(this.owner);
                return;
        }
    }
}
