/*
 * Confirm listener whose onConfirm does nothing.
 */
package app.allapps.menu;

public final class NoOpConfirmListener implements app.popup.anim.ConfirmListener {
    @Override
    public final void onConfirm() {
    }
}
