/*
 * Touch interceptor used by the custom popup style. It consumes touch-downs that land outside the
 * popup's stored size, along with ACTION_OUTSIDE events.
 */
package app.popup.style;

import android.view.MotionEvent;
import android.view.View;

public final class PopupOutsideTouchListener implements View.OnTouchListener {
    public final PopupWindowHolder popup;
    public PopupOutsideTouchListener(PopupWindowHolder popup) {
        this.popup = popup;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Coordinates are relative to the popup view. With width 300, a down at x=-5 or x=300 is
        // outside, while x=299 is inside.
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Downs beyond the popup's stored width and height, and outside events, are consumed
        // here.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= popup.width || y < 0 || y >= popup.height)) {
            return true;
        }
        // Moves and ups pass through, as do downs inside the bounds. Only outside events are
        // consumed here.
        return motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE;
    }
}
