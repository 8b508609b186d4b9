/*
 * Holds the state of a crop view's touch gestures: scale and its limit, angle, offsets, an enabled
 * flag that starts false, and two pointer ids that start at -1 for no pointer. The constructor
 * takes a GestureCropImageView.RotationCallback.
 */
package image;

import com.alvaza.browser.crop.view.GestureCropImageView;

public final class CropGestureState {
    /**
     * A callback for being notified of gestures.
     */
    public interface Callback {
    }

    public static class CallbackAdapter implements Callback {
    }

    public float scale, maxScale;
    public float angle;
    public float offsetX, offsetY;

    public boolean enabled;
    public int activePointerId;
    public int secondPointerId;

    public Callback callback;
    
    public CropGestureState(GestureCropImageView.RotationCallback callback) {
        this.callback = callback; this.activePointerId = -1; this.secondPointerId = -1;

    }
}
