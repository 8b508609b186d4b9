/*
 * Animates a drag layout's content toward its close offset and sets its status to opening.
 */
package app.drag;

import com.alvaza.browser.common.popup.widget.SmartDragLayout;

import app.popup.anim.PopupStatus;

public final class OpenSheetRunnable implements Runnable {

    public final com.alvaza.browser.common.popup.widget.SmartDragLayout layout;

    public OpenSheetRunnable(com.alvaza.browser.common.popup.widget.SmartDragLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        int dy = this.layout.closeOffset - this.layout.getScrollY();
        SmartDragLayout dragLayout = this.layout;
        // In fullscreen with dragging enabled, only a third of the distance is scrolled, using
        // integer division: closeOffset 900 from scrollY 0 gives 300.
        if (dragLayout.fullscreen && dragLayout.dragEnabled) {
            dy /= 3;
        }

        SmartDragLayout.animateScroll(dragLayout, dy, true);
        this.layout.status = PopupStatus.Opening;
    }
}
