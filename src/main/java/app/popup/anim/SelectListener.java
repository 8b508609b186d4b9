/*
 * Callback interface with one method that receives a position and an id.
 */
package app.popup.anim;

public interface SelectListener {
  void onSelect(int pos, int id);
}
