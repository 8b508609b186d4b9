package app.popup.anim;

/**
 * Marks the object that handles clicks on the icons of an attach list popup.
 */
public interface IconClickCallback {
}
