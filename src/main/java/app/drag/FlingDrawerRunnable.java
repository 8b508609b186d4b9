package app.drag;

import android.view.View;

import com.alvaza.browser.common.popup.widget.PopupDrawerLayout;

import enums.PopupAlignment;

import app.ui.window.c0_2;

public final class FlingDrawerRunnable implements Runnable {

    public final PopupDrawerLayout layout;

    public FlingDrawerRunnable(PopupDrawerLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // 先中止正在进行的拖动/滑动，再把抽屉滑出
        o0.c dragHelper = this.layout.dragHelper;
        dragHelper.a();
        if (dragHelper.a == 2) {
            int oldX = dragHelper.r.getCurrX();
            dragHelper.r.getCurrY();
            dragHelper.r.abortAnimation();
            int newX = dragHelper.r.getCurrX();
            int newY = dragHelper.r.getCurrY();
            // The last argument is how far x jumped when the scroll was aborted, e.g. 140 to 200
            // gives 60.
            dragHelper.s.i(dragHelper.t, newX, newY, newX - oldX);
        }
        dragHelper.p(0);

        PopupDrawerLayout drawer = this.layout;
        View drawerView = drawer.drawerView;
        int left;
        // Left drawers end at minus their width, fully past the left edge. Right drawers end at
        // the parent's right edge.
        if (drawer.position == PopupAlignment.Left) {
            left = -drawerView.getMeasuredWidth();
        } else {
            left = drawer.getMeasuredWidth();
        }
        drawer.dragHelper.s(drawerView, left, 0);
        // 请求下一帧重绘，让滑动动画继续
        c0_2.d_2.k(this.layout);
    }
}
