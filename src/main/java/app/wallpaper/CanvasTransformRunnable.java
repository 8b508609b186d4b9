/*
 * Applies one canvas layout snapshot to the wallpaper view's v2View in a fixed order: base size in
 * pixels, clip offset, then scale, translation and rotation, then the flip flags.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppDelegate;

public final class CanvasTransformRunnable implements Runnable {

    public final Live2dWallpaperView view;

    public final float baseWidth;

    public final float baseHeight;

    /**
     * Held by reference and read only when run executes, so changes made to this object before
     * then are what get applied.
     */
    public final LAppDelegate.TransformState transformState;

    public CanvasTransformRunnable(Live2dWallpaperView live2dWallpaperView, float baseWidth, float baseHeight, LAppDelegate.TransformState transformState) {
        this.view = live2dWallpaperView;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.transformState = transformState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Live2dWallpaperView live2dWallpaperView = this.view;
        float baseWidth = this.baseWidth;
        float baseHeight = this.baseHeight;
        LAppDelegate.TransformState transformState = this.transformState;
        // There is no try block here, unlike the other runnables of this view: a null v2View or
        // transformState throws out of run.
        live2dWallpaperView.v2View.setCanvasBaseSizePx(baseWidth, baseHeight);
        live2dWallpaperView.v2View.setCanvasClipOffsetPx(transformState.clipTranslateXPx, transformState.clipTranslateYPx);
        live2dWallpaperView.v2View.setCanvasTransform(transformState.scale, transformState.translateX, transformState.translateY, transformState.rotationDegrees);
        live2dWallpaperView.v2View.setCanvasFlip(transformState.flipX, transformState.flipY);
    }
}
