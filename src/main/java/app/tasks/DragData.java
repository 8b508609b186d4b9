/*
 * handleTouchEvent drives everything. ACTION_DOWN stores the start point and clears the counters.
 * ACTION_MOVE measures along direction and switches state to DRAGGING once past touchSlop. UP or
 * CANCEL moves to SETTLING or IDLE and recycles the velocity tracker. The public state field lets
 * other code read or set the phase.
 */
package app.tasks;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects a drag along one direction from touch events and reports it to the listener: reset()
 * when the finger has moved past the touch slop, onDrag(displacement) while it moves, and
 * onDragEnd(velocity in px/ms) when it lifts.
 */
public class DragData {

    public interface Listener {
        void reset();

        boolean onDrag(float displacement);

        void onDragEnd(float velocity);

        void onProgressUpdate(float displacement);
    }

    /**
     * The axis a drag is measured along.
     */
    public static class Direction {
        public float extractDisplacement(PointF displacement) {
            return displacement.y;
        }

        // An upward drag (negative y) is the forward one
        public boolean isPositive(float displacement) {
            return displacement < 0;
        }
    }

    public static final Direction DEFAULT_DIRECTION = new Direction();

    public final Listener listener;
    /**
     * This is always the shared default, so drags are measured on the y axis.
     */
    public final Direction direction = DEFAULT_DIRECTION;
    public final float touchSlop;
    public final PointF downPos = new PointF();
    public final PointF lastDisplacement = new PointF();
    public DragStateMachine.DragState state = DragStateMachine.DragState.IDLE;
    public VelocityTracker velocityTracker;
    public int moveCount;
    public boolean started;
    public int dragSettleWidthPx;
    public boolean fullLengthPx;

    public DragData(Context context, Listener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setState(DragStateMachine.DragState state) {
        this.state = state;
    }

    public void handleTouchEvent(MotionEvent event) {
        // A tracker is obtained lazily on the first event of each gesture, because UP and CANCEL
        // recycle it and set it to null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos.set(event.getX(), event.getY());
                lastDisplacement.set(0, 0);
                moveCount = 0;
                started = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveCount++;
                lastDisplacement.set(event.getX() - downPos.x, event.getY() - downPos.y);
                float displacement = direction.extractDisplacement(lastDisplacement);
                // Slop is tested only on the displacement along the axis. With a slop of 8 px, a
                // move of 5 px is ignored and 9 px starts the drag; sideways motion never starts
                // it.
                if (!started && Math.abs(displacement) > touchSlop) {
                    started = true;
                    setState(DragStateMachine.DragState.DRAGGING);
                    listener.reset();
                }
                if (started) {
                    listener.onDrag(displacement);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (started) {
                    // A unit of 1 computes velocity in pixels per millisecond. Only the y velocity
                    // is reported, matching the vertical default direction.
                    velocityTracker.computeCurrentVelocity(1);
                    setState(DragStateMachine.DragState.SETTLING);
                    listener.onDragEnd(velocityTracker.getYVelocity());
                } else {
                    setState(DragStateMachine.DragState.IDLE);
                }
                // Recycling here makes the next event obtain a fresh tracker, so velocity never
                // mixes two gestures.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
    }
}
