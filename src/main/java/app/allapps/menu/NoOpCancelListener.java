package app.allapps.menu;

import app.popup.anim.CancelListener;

/**
 * No-op cancel listener for a confirm dialog that only has a confirm action.
 */
public final class NoOpCancelListener implements CancelListener {
    /**
     * Intentionally empty: pressing cancel runs no extra work.
     */
    @Override
    public void onCancel() {
    }
}
