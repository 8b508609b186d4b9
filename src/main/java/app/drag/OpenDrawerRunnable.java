/*
 * Slides a drawer view into its parent from the side it is aligned to, and requests frames so the
 * slide keeps running.
 */
package app.drag;

import android.view.View;

import com.alvaza.browser.common.popup.widget.PopupDrawerLayout;

import app.popup.anim.PopupAlignment;

import androidx.core.view.ViewCompat;

public final class OpenDrawerRunnable implements Runnable {

    public final PopupDrawerLayout layout;

    public OpenDrawerRunnable(PopupDrawerLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        PopupDrawerLayout drawer = this.layout;
        View drawerView = drawer.drawerView;
        // A left-aligned drawer settles at 0. Otherwise the target is its current left minus its
        // width, so a 300-wide drawer parked at left 1080 moves to 780.
        int left = drawer.position == PopupAlignment.Left ? 0 : drawerView.getLeft() - this.layout.drawerView.getMeasuredWidth();
        drawer.dragHelper.smoothSlideViewTo(drawerView, left, 0);
        // 请求下一帧重绘，让滑动动画继续
        ViewCompat.postInvalidateOnAnimation(this.layout);
    }
}
