/*
 * Watches touches for one of two targets, picked by the action code. Action 0 tracks finger
 * contact on the custom wallpaper activity. A first or additional finger going down sets
 * userInteracting and cancels any pending drift task. Lifting the last finger or a cancel clears
 * the flag and restarts the drift when it is enabled and the activity is resumed. Any other value
 * forwards every event to a Live2dWallpaperLayerView and consumes it.
 */
package app.wallpaper;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.browser.crop.view.GestureCropImageView;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

public final class WallpaperTouchListener implements View.OnTouchListener {

    public final int action;

    /**
     * Typed as KeyEvent.Callback, which both Activity and View implement, so one field can hold
     * either target; onTouch casts it according to the action.
     */
    public final KeyEvent.Callback target;

    public WallpaperTouchListener(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.target = callback;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.action) {
            case 0:
                CustomWallpaperActivity customWallpaperActivity = (CustomWallpaperActivity) this.target;
                int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
                // getClass() throws NullPointerException when the target is null.
                customWallpaperActivity.getClass();
                int actionMasked = motionEvent.getActionMasked();
                // Masked actions 0 (ACTION_DOWN) and 5 (ACTION_POINTER_DOWN) start an interaction,
                // while 1 (ACTION_UP) and 3 (ACTION_CANCEL) end it. Moves and 6
                // (ACTION_POINTER_UP) change nothing, so lifting one of two fingers keeps
                // userInteracting true.
                if (actionMasked != 0 && actionMasked != 5) {
                    if (actionMasked == 1 || actionMasked == 3) {
                        customWallpaperActivity.userInteracting = false;
                        if (customWallpaperActivity.gravityDriftEnabled && customWallpaperActivity.resumed) {
                            customWallpaperActivity.startGravityDrift();
                        }
                    }
                } else {
                    customWallpaperActivity.userInteracting = true;
                    GestureCropImageView gestureCropImageView = customWallpaperActivity.cropView;
                    if (gestureCropImageView != null) {
                        // The pending gravityDriftTask is removed from the crop view's message
                        // queue, and driftScheduled is cleared to match. Without a crop view only
                        // the flag is set.
                        gestureCropImageView.removeCallbacks(customWallpaperActivity.gravityDriftTask);
                        customWallpaperActivity.driftScheduled = false;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own handler, such as
                // the crop gestures, still receives it.
                return false;
            default:
                Live2dWallpaperLayerView live2dWallpaperLayerView = (Live2dWallpaperLayerView) this.target;
                int i = Live2dWallpaperLayerView.ZERO_INDEX;
                // The layer view's result is ignored, and the event is always reported as
                // consumed.
                live2dWallpaperLayerView.onTouchEvent(motionEvent);
                return true;
        }
    }
}
