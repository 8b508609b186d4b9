package app.util;

import android.view.MotionEvent;

/**
 * Handles the touch events of a gesture.
 */
public interface TouchController {
    boolean onTouchEvent(MotionEvent event);
}
