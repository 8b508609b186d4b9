/*
 * A Runnable whose kind picks one of four jobs. Kinds 0 to 2 work on a Live2dWallpaperLayerView,
 * and every other kind works on a Live2dWallpaperView. Kind 0 clamps the page, preloads scenes
 * around it, fades it in and reapplies the current model's persisted expression. Kind 1 refreshes
 * adjacent targets and kind 2 preloads adjacent scenes. The default runs the delegate's
 * surface-created callback, then its surface-changed callback with first and second.
 */
package app.wallpaper;

import android.widget.FrameLayout;

import com.alvaza.browser.live2d.GLRenderer;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppLive2DManager;

/**
 * Runs one of several deferred tasks on a {@link Live2dWallpaperLayerView} or a
 * {@link Live2dWallpaperView}, chosen by {@code kind}.
 */
public final class LayoutTask implements Runnable {
    public final int kind;
    public final FrameLayout frame;
    public final int first;
    public final int second;

    public LayoutTask(FrameLayout frame, int first, int second, int kind) {
        this.kind = kind;
        this.frame = frame;
        this.first = first;
        this.second = second;
    }

    @SuppressWarnings("CheckResult")
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) frame;
                int first = this.first;
                int second = this.second;
                // Has its own try block, so a failure here doesn't stop the preloading below.
                try {
                    LAppDelegate.useLauncherInstance();
                } catch (Throwable ignored) {
                }
                // Clamps first into [0, second - 1] when second is positive; for example, first -2
                // gives 0, and first 7 with second 5 gives 4. When second is 0 or less, only the
                // lower bound applies.
                int pageIndex = first;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
                if (second > 0 && pageIndex >= second) {
                    pageIndex = second - 1;
                }
                try {
                    view.preloadAdjacentModel3Scenes(pageIndex, second);
                    Live2dWallpaperLayerView.preloadCacheScenes(pageIndex + 1, second);
                    view.tryFadeIn(pageIndex);
                    // The renderer's delegate is preferred. With no renderer, or a null delegate,
                    // the launcher instance is used.
                    GLRenderer renderer = view.glRenderer;
                    LAppDelegate delegate = renderer != null ? renderer.getDelegate() : null;
                    if (delegate == null) {
                        delegate = LAppDelegate.useLauncherInstance();
                    }
                    LAppLive2DManager live2DManager = delegate.getLive2DManager();
                    if (live2DManager != null) {
                        String currentName = live2DManager.getCurrentModelDirName();
                        // The expression is reapplied only for a non-null, non-empty model
                        // directory name.
                        if (currentName != null && !currentName.isEmpty()) {
                            live2DManager.applyPersistedExpression(currentName);
                        }
                    }
                } catch (Throwable ignored) {
                }
                return;
            }
            case 1: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) frame;
                int first = this.first;
                int second = this.second;
                try {
                    view.refreshAdjacentTargets(first, second);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 2: {
                Live2dWallpaperLayerView view = (Live2dWallpaperLayerView) frame;
                int first = this.first;
                int second = this.second;
                try {
                    view.preloadAdjacentModel3Scenes(first, second);
                } catch (Throwable ignored) {
                }
                return;
            }
            default: {
                Live2dWallpaperView view = (Live2dWallpaperView) frame;
                int first = this.first;
                int second = this.second;
                // Separate try blocks, so onSurfaceChanged still runs when onSurfaceCreated
                // throws.
                try {
                    view.delegate.onSurfaceCreated();
                } catch (Throwable ignored) {
                }
                try {
                    view.delegate.onSurfaceChanged(first, second);
                } catch (Throwable ignored) {
                }
                return;
            }
        }
    }
}
