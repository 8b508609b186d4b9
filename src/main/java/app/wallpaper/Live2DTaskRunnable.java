/*
 * Runs one Live2D task for the wallpaper view, picked by the action code. Action 0 cycles to the
 * next expression. Action 1 stops all motion loops. Action 2 tears down by stopping motions, then
 * calling the delegate's onStop, then onDestroy. Any other value queues a LayoutTask with action
 * code 3 onto the GL surface, using the view's current size. Errors are swallowed in every branch
 * except the size read.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppLive2DManager;

public final class Live2DTaskRunnable implements Runnable {

    public final int action;

    public final Live2dWallpaperView view;

    public Live2DTaskRunnable(Live2dWallpaperView live2dWallpaperView, int i) {
        this.action = i;
        this.view = live2dWallpaperView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Live2dWallpaperView live2dWallpaperView = this.view;
                // getClass() throws NullPointerException when the view is null, outside the try.
                live2dWallpaperView.getClass();
                try {
                    LAppLive2DManager live2DManager = live2dWallpaperView.delegate.getLive2DManager();
                    // A null manager means no model is loaded, and the tap does nothing.
                    if (live2DManager != null) {
                        live2DManager.cycleNextExpression();
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 1:
                Live2dWallpaperView live2dWallpaperView2 = this.view;
                live2dWallpaperView2.getClass();
                try {
                    if (live2dWallpaperView2.delegate.getLive2DManager() != null) {
                        live2dWallpaperView2.delegate.getLive2DManager().stopAllMotionsLoopOnGlThread();
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 2:
                Live2dWallpaperView live2dWallpaperView3 = this.view;
                live2dWallpaperView3.getClass();
                try {
                    if (live2dWallpaperView3.delegate.getLive2DManager() != null) {
                        live2dWallpaperView3.delegate.getLive2DManager().stopAllMotionsLoopOnGlThread();
                    }
                } catch (Throwable e) {
                }
                // Each teardown step has its own try, so a throw while stopping motions still lets
                // onStop and then onDestroy run.
                try {
                    live2dWallpaperView3.delegate.onStop();
                } catch (Throwable e) {
                }
                try {
                    live2dWallpaperView3.delegate.onDestroy();
                    return;
                } catch (Throwable e) {
                    return;
                }
            default:
                Live2dWallpaperView live2dWallpaperView4 = this.view;
                int width = live2dWallpaperView4.glSurfaceView.getWidth();
                int height = live2dWallpaperView4.glSurfaceView.getHeight();
                // Before layout the surface can report 0; width and height are clamped to at least
                // 1, so 0x1920 becomes 1x1920.
                if (width <= 0) {
                    width = 1;
                }
                try {
                    // GLSurfaceView.queueEvent runs the task on the renderer's thread. A throw
                    // while queueing, for example before the renderer is set, is swallowed.
                    live2dWallpaperView4.glSurfaceView.queueEvent(new LayoutTask(live2dWallpaperView4, width, height <= 0 ? 1 : height, 3));
                    return;
                } catch (Throwable e) {
                    return;
                }
        }
    }
}
