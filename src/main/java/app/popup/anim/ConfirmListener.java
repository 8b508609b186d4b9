/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package app.popup.anim;

public interface ConfirmListener {
  void onConfirm();
}
