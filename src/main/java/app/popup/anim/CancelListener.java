package app.popup.anim;

/**
 * Callback for cancelling; it takes no arguments and returns nothing.
 */
public interface CancelListener {
  void onCancel();
}
