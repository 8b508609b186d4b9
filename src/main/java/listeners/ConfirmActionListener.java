package listeners;

import com.alvaza.browser.mmd.MMDDancePopupView;

import app.popup.anim.ConfirmListener;

/**
 * Runs a confirmed action on its target. Kind 4: deletes the dance group at position from an
 * MMDDancePopupView and lays the groups out again.
 */
public final class ConfirmActionListener implements ConfirmListener {
    public final int position;
    public final int kind;
    public final Object target;

    public ConfirmActionListener(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onConfirm() {
        if (kind == 4) {
            MMDDancePopupView popup = (MMDDancePopupView) target;
            popup.groups.remove(position);
            popup.rebuildGroups();
        }
    }
}
