/*
 * Records the raw screen position of each touch-down in PopupConfig.lastTouchPoint. For a view
 * tagged "xpopup", it stops the parent from intercepting moves until the finger lifts. It never
 * consumes events.
 */
package app.popup.style;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public final class TagTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The raw screen point of a down is kept in PopupConfig.lastTouchPoint.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            PopupConfig.lastTouchPoint = new PointF(motionEvent.getRawX(), motionEvent.getRawY());
        }
        // The tag is cleared on up, so this lock lasts one gesture, and the view must be tagged
        // again for the next.
        if ("xpopup".equals(view.getTag()) && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The parent is released on every up, whether or not the view was tagged.
            view.getParent().requestDisallowInterceptTouchEvent(false);
            view.setTag(null);
            return false;
        }
        return false;
    }
}
