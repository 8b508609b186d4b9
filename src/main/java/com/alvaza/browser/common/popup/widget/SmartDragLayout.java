package com.alvaza.browser.common.popup.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import app.drag.CloseSheetRunnable;
import app.drag.OpenSheetRunnable;
import app.popup.anim.PopupStatus;

/**
 * Holder of a bottom sheet: the sheet lies just below the bottom edge and is shown by scrolling
 * the layout up by closeOffset (the sheet's height); scrolling back to 0 hides it again.
 */
public class SmartDragLayout extends FrameLayout {
    public final OverScroller scroller;
    public int closeOffset;
    public boolean fullscreen;
    public boolean dragEnabled;
    public PopupStatus status = PopupStatus.Dismiss;
    public int duration = 300;

    public SmartDragLayout(Context context) {
        super(context);
        scroller = new OverScroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View sheet = getChildAt(0);
        if (sheet == null) {
            return;
        }
        int width = sheet.getMeasuredWidth();
        int x = (getMeasuredWidth() - width) / 2;
        sheet.layout(x, getMeasuredHeight(), x + width, getMeasuredHeight() + sheet.getMeasuredHeight());
        closeOffset = sheet.getMeasuredHeight();
    }

    public void open() {
        post(new OpenSheetRunnable(this));
    }

    public void close() {
        post(new CloseSheetRunnable(this));
    }

    /** Scrolls by dy over duration ms, a step each frame; the status becomes Show (open) or
     * Dismiss when it ends. */
    public static void animateScroll(SmartDragLayout layout, int dy, boolean open) {
        layout.scroller.startScroll(0, layout.getScrollY(), 0, dy, layout.duration);
        layout.removeCallbacks(layout.step);
        layout.postOnAnimation(layout.step);
    }

    final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else if (status == PopupStatus.Opening || status == PopupStatus.Closing) {
                status = status == PopupStatus.Opening ? PopupStatus.Show : PopupStatus.Dismiss;
            }
        }
    };
}
