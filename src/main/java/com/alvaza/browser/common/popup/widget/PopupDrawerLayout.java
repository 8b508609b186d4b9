/*
 * Holds one drawer view and moves it sideways with a ViewDragHelper. drawerLeft keeps its
 * position: onLayout places the drawer there, starting at the closed spot, and the drag callback
 * updates it as it moves. openLeft and closedLeft give the two rest positions for the chosen side.
 * On release the helper settles toward one of them, and the settle runnable, queued by
 * postInvalidateOnAnimation, steps it once a frame.
 */
package com.alvaza.browser.common.popup.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.drag.FlingDrawerRunnable;
import app.drag.OpenDrawerRunnable;
import app.popup.anim.PopupAlignment;

/**
 * Full-screen holder of a side drawer (drawerView) on the left, or else the right, edge. The
 * drawer slides in on open, out on close, and can be dragged; let go more than half out, it
 * closes and onClose runs.
 */
public class PopupDrawerLayout extends FrameLayout {
    public final ViewDragHelper dragHelper;
    public View drawerView;
    public PopupAlignment position = PopupAlignment.Left;
    public Runnable onClose;
    /**
     * MIN_VALUE means the drawer has not been placed yet; the first layout replaces it with
     * closedLeft(), so the drawer starts off screen.
     */
    int drawerLeft = Integer.MIN_VALUE;

    public PopupDrawerLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == drawerView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return child.getMeasuredWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // This keeps left between the open and closed positions, whichever is smaller.
                // Example, left side with a 300 px drawer: open is 0 and closed is -300, so a drag
                // to -400 stays at -300 and a drag to 50 stays at 0.
                return Math.max(Math.min(openLeft(), closedLeft()), Math.min(left, Math.max(openLeft(), closedLeft())));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                drawerLeft = left;
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // The drawer stays open when it is less than half its width from the open spot.
                // With a 300 px drawer on the left, let go at -120 is 120 away, under 150, so it
                // opens; at -200 it closes.
                boolean open = Math.abs(child.getLeft() - openLeft()) < child.getMeasuredWidth() / 2;
                dragHelper.settleCapturedViewAt(open ? openLeft() : closedLeft(), 0);
                ViewCompat.postInvalidateOnAnimation(PopupDrawerLayout.this);
                // onClose runs as the settle begins, not when the drawer comes to rest.
                if (!open && onClose != null) {
                    onClose.run();
                }
            }
        });
    }

    int openLeft() {
        // On the right side the drawer's right edge meets this layout's: 1080 - 300 = 780.
        return position == PopupAlignment.Left ? 0 : getMeasuredWidth() - drawerView.getMeasuredWidth();
    }

    int closedLeft() {
        // Closed means just outside the layout: fully left of 0, or starting at this layout's
        // right edge.
        return position == PopupAlignment.Left ? -drawerView.getMeasuredWidth() : getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (drawerLeft == Integer.MIN_VALUE) {
            drawerLeft = closedLeft();
        }
        // Only the drawer is laid out here, at top 0 with its measured size; other children get no
        // layout.
        drawerView.layout(drawerLeft, 0, drawerLeft + drawerView.getMeasuredWidth(), drawerView.getMeasuredHeight());
    }

    public void open() {
        post(new OpenDrawerRunnable(this));
    }

    public void close() {
        post(new FlingDrawerRunnable(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /** Touches on the drawer (or dragging it) are taken; others go on to the popup. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // The touch is consumed while the drawer is held or when it lands on the drawer, so taps
        // beside it fall through.
        return dragHelper.getCapturedView() != null || dragHelper.isViewUnder(drawerView, (int) ev.getX(), (int) ev.getY());
    }

    /** Each frame request (ViewCompat.postInvalidateOnAnimation) also moves a settling drawer on,
     * a step a frame, until it rests. */
    @Override
    public void postInvalidateOnAnimation() {
        super.postInvalidateOnAnimation();
        // Removing it first keeps at most one settle runnable queued, however often frames are
        // requested.
        removeCallbacks(settle);
        postOnAnimation(settle);
    }

    final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // continueSettling returns true while the view still has distance to go, so the
            // runnable re-posts itself until the view rests.
            if (dragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };
}
