/*
 * Recognises a quick two-finger tap in a stream of touch events, returning true only from the
 * pointer-up that ends one. The first ACTION_POINTER_DOWN that brings two or more pointers arms a
 * candidate and stamps its time. Drift beyond the slop, a final ACTION_UP or a cancel disarms it.
 * Down positions are stored by pointer index and later events are compared at the same index.
 */
package com.alvaza.browser.live2d;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;

public class Live2dTwoFingerTapDetector {

    private static final long TAP_TIMEOUT_MS = 300L;
    private static final float MOVE_SLOP_DP = 40f;

    /**
     * Slop converted from dp to pixels with the system density; at density 3 it is 120 px, so each
     * pointer may drift up to 120 px on either axis.
     */
    private final float moveSlopPx = MOVE_SLOP_DP * Resources.getSystem().getDisplayMetrics().density;
    private final float[] downX = new float[MAX_POINTERS];
    private final float[] downY = new float[MAX_POINTERS];

    private boolean candidate;
    /**
     * Set by any second pointer and cleared only by the next ACTION_DOWN, so isMultiTouchGesture
     * stays true after the tap has been reported or rejected.
     */
    private boolean multiTouch;
    private long candidateAtMs;

    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                candidate = false;
                recordDown(event, 0);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                recordDown(event, event.getActionIndex());
                // Only the first extra pointer starts the timer; a third finger does not restart
                // it.
                if (!candidate && event.getPointerCount() >= 2) {
                    candidate = true;
                    candidateAtMs = SystemClock.uptimeMillis();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (candidate && movedTooFar(event)) {
                    candidate = false;
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                if (!candidate) {
                    return false;
                }
                // Example: a candidate armed at 1000 ms with no drift gives true if a finger lifts
                // at 1250 ms and false at 1350 ms.
                boolean tap = !movedTooFar(event)
                        && SystemClock.uptimeMillis() - candidateAtMs <= TAP_TIMEOUT_MS;
                candidate = false;
                return tap;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = false;
                return false;
            default:
                return false;
        }
    }

    public boolean isMultiTouchGesture() {
        return multiTouch;
    }

    private void recordDown(MotionEvent event, int pointerIndex) {
        if (pointerIndex < 0 || pointerIndex >= MAX_POINTERS) {
            return;
        }
        downX[pointerIndex] = event.getX(pointerIndex);
        downY[pointerIndex] = event.getY(pointerIndex);
    }

    private boolean movedTooFar(MotionEvent event) {
        int count = Math.min(event.getPointerCount(), MAX_POINTERS);
        for (int i = 0; i < count; i++) {
            if (Math.abs(event.getX(i) - downX[i]) > moveSlopPx
                    || Math.abs(event.getY(i) - downY[i]) > moveSlopPx) {
                return true;
            }
        }
        return false;
    }

    private static final int MAX_POINTERS = 16;
}
