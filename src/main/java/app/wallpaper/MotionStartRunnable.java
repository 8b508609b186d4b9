/*
 * Starts all Live2D motion loops using the delegate's loop interval in seconds. Action 0 then also
 * reapplies the saved expression for the current model, while every other action only starts the
 * loops. The two steps in action 0 sit in separate try blocks, so a failure to start the motions
 * still lets the expression be restored.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppLive2DManager;

public final class MotionStartRunnable implements Runnable {

    public final int action;

    public final Live2dWallpaperView view;

    public MotionStartRunnable(Live2dWallpaperView live2dWallpaperView, int i) {
        this.action = i;
        this.view = live2dWallpaperView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Live2dWallpaperView live2dWallpaperView = this.view;
                // getClass() throws NullPointerException when the view is null, before either try
                // block.
                live2dWallpaperView.getClass();
                try {
                    // A null manager means nothing is loaded yet, and the motion start is skipped.
                    if (live2dWallpaperView.delegate.getLive2DManager() != null) {
                        live2dWallpaperView.delegate.getLive2DManager().startAllMotionsLoopOnGlThread(live2dWallpaperView.delegate.getMotionLoopIntervalSeconds());
                    }
                } catch (Throwable e) {
                }
                try {
                    // The manager is fetched again instead of being reused from the block above,
                    // which may have thrown before assigning anything.
                    LAppLive2DManager live2DManager = live2dWallpaperView.delegate.getLive2DManager();
                    if (live2DManager != null) {
                        String currentModelDirName = live2DManager.getCurrentModelDirName();
                        // A null or empty directory name means no current model, so there is no
                        // key to look up a saved expression and the restore is skipped.
                        if (currentModelDirName != null && !currentModelDirName.isEmpty()) {
                            live2DManager.applyPersistedExpression(currentModelDirName);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            default:
                Live2dWallpaperView live2dWallpaperView2 = this.view;
                live2dWallpaperView2.getClass();
                try {
                    if (live2dWallpaperView2.delegate.getLive2DManager() != null) {
                        live2dWallpaperView2.delegate.getLive2DManager().startAllMotionsLoopOnGlThread(live2dWallpaperView2.delegate.getMotionLoopIntervalSeconds());
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
        }
    }
}
