/*
 * Slides a drawer view fully out of its parent on the side it is aligned to, and keeps the slide
 * animating frame by frame.
 */
package app.drag;

import android.view.View;

import com.alvaza.browser.common.popup.widget.PopupDrawerLayout;

import app.popup.anim.PopupAlignment;

import androidx.core.view.ViewCompat;

public final class FlingDrawerRunnable implements Runnable {

    public final PopupDrawerLayout layout;

    public FlingDrawerRunnable(PopupDrawerLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // 先中止正在进行的拖动/滑动，再把抽屉滑出
        this.layout.dragHelper.abort();

        PopupDrawerLayout drawer = this.layout;
        View drawerView = drawer.drawerView;
        int left;
        // A left-aligned drawer moves to minus its own width, so a 280-pixel drawer goes to -280
        // and its right edge meets the parent's left edge. Any other alignment parks the drawer's
        // left edge at the parent's right edge.
        if (drawer.position == PopupAlignment.Left) {
            left = -drawerView.getMeasuredWidth();
        } else {
            left = drawer.getMeasuredWidth();
        }
        drawer.dragHelper.smoothSlideViewTo(drawerView, left, 0);
        // 请求下一帧重绘，让滑动动画继续
        ViewCompat.postInvalidateOnAnimation(this.layout);
    }
}
