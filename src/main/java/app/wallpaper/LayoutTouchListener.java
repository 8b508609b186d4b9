/*
 * Routes touch events to the FrameLayout given at construction, which action 0 treats as a
 * Live2dWallpaperView and every other action treats as a Live2dWallpaperLayerView. For the layer
 * view, multi-finger gestures are always consumed, but they are passed on only when
 * activeModelType is not 2.
 */
package app.wallpaper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class LayoutTouchListener implements View.OnTouchListener {

    public final int action;

    public final FrameLayout layout;

    public LayoutTouchListener(FrameLayout frameLayout, int i) {
        this.action = i;
        this.layout = frameLayout;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.action) {
            case 0:
                ((Live2dWallpaperView) this.layout).onTouchEvent(motionEvent);
                return true;
            default:
                Live2dWallpaperLayerView live2dWallpaperLayerView = (Live2dWallpaperLayerView) this.layout;
                int i = Live2dWallpaperLayerView.ZERO_INDEX;
                live2dWallpaperLayerView.getClass();
                // With two or more pointers the event is consumed even when it is not forwarded. A
                // single pointer returns the layer view's own result, so an unhandled tap can
                // reach views below.
                if (motionEvent.getPointerCount() > 1) {
                    if (live2dWallpaperLayerView.activeModelType != 2) {
                        live2dWallpaperLayerView.onTouchEvent(motionEvent);
                    }
                    return true;
                }
                return live2dWallpaperLayerView.onTouchEvent(motionEvent);
        }
    }
}
