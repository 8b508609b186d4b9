/*
 * Animates a drag layout's content back to scroll offset zero and sets its status to closing.
 */
package app.drag;

import com.alvaza.browser.common.popup.widget.SmartDragLayout;

import app.popup.anim.PopupStatus;

public final class CloseSheetRunnable implements Runnable {

    public final com.alvaza.browser.common.popup.widget.SmartDragLayout layout;

    public CloseSheetRunnable(com.alvaza.browser.common.popup.widget.SmartDragLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // Stops any running scroll first so the offset read next is settled; a scrollY of 300, for
        // example, gives dy -300 and lands at 0. The opening runnable passes true as the last
        // argument, and this one passes false.
        this.layout.scroller.abortAnimation();
        int dy = 0 - this.layout.getScrollY();
        SmartDragLayout.animateScroll(this.layout, dy, false);

        this.layout.status = PopupStatus.Closing;
    }
}
