package app.popup.anim;

/**
 * Side of its anchor (attach popups) or of the screen (drawers) that a popup keeps to.
 */
public enum PopupAlignment {
    Left,
    Right,
    Top,
    Bottom
}
