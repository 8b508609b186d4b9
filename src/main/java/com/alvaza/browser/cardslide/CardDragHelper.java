package com.alvaza.browser.cardslide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Drags a card of the panel sideways with the finger; on release the callback settles it where it
 * goes, else it goes back to where it was laid out. The panel's computeScroll steps the settling.
 * dragState: 0 idle, 1 dragging, 2 settling.
 */
public class CardDragHelper {
    public int dragState;
    public int touchSlop;
    public final OverScroller scroller;
    public View capturedView;
    public final ViewGroup parentView;
    public final Callback callback;
    public final Runnable setIdleRunnable = new Runnable() {
        @Override
        public void run() {
            dragState = 0;
            capturedView = null;
            callback.onViewDragStateChanged(0);
        }
    };
    private float downX, downY;
    private int capturedLeft, capturedTop;

    public CardDragHelper(Context context, ViewGroup parentView, Callback callback) {
        this.parentView = parentView;
        this.callback = callback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    /**
     * Whether a drag has started, so that the panel takes the touch from its children.
     */
    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            processTouchEvent(event);
        }
        return dragState == 1;
    }

    public void processTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a sideways move drags a card; an upright one stays the page's scrolling.
                if (dragState != 1 && Math.abs(x - downX) + Math.abs(y - downY) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    capture(findTopChildUnder((int) downX, (int) downY));
                }
                if (dragState == 1) {
                    follow(x);
                    callback.onViewPositionChanged(capturedView, capturedView.getLeft() - capturedLeft);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragState == 1) {
                    follow(x);
                    callback.onViewReleased(capturedView, capturedView.getLeft() - capturedLeft);
                    if (dragState == 1) {
                        settleCapturedViewAt(capturedLeft);
                    }
                }
                break;
        }
    }

    /**
     * The card follows the finger from where it was laid out, also when a layout pass put it back.
     */
    private void follow(float x) {
        capturedView.offsetLeftAndRight(capturedLeft + (int) (x - downX) - capturedView.getLeft());
    }

    /**
     * Moves the released card to left (and back to its own top), stepped by the panel's computeScroll.
     */
    public void settleCapturedViewAt(int left) {
        int fromLeft = capturedView.getLeft(), fromTop = capturedView.getTop();
        scroller.startScroll(fromLeft, fromTop, left - fromLeft, capturedTop - fromTop);
        dragState = 2;
        callback.onViewDragStateChanged(2);
        parentView.invalidate();
    }

    private void capture(View child) {
        if (child == null || !callback.tryCaptureView(child)) {
            return;
        }
        scroller.abortAnimation();
        if (capturedView != child) {
            capturedLeft = child.getLeft();
            capturedTop = child.getTop();
        }
        capturedView = child;
        dragState = 1;
    }

    private View findTopChildUnder(int x, int y) {
        for (int i = parentView.getChildCount() - 1; i >= 0; i--) {
            View child = parentView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * What the panel does with a drag; distance is how far the card is from where it was laid out.
     */
    public abstract static class Callback {
        public abstract boolean tryCaptureView(View child);

        public abstract void onViewPositionChanged(View child, int distance);

        /** The finger let go; settleCapturedViewAt moves the card on, else it goes back. */
        public abstract void onViewReleased(View child, int distance);

        public abstract void onViewDragStateChanged(int state);
    }
}
