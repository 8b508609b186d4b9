package app.popup.anim;

/**
 * Life state of a popup (Show...Dismiss) and of a sliding sheet (Opening, Closing).
 */
public enum PopupStatus {
    Showing,
    Show,
    Dismissing,
    Dismiss,
    Opening,
    Closing
}
