package app.popup.anim;

/**
 * How a popup's content enters and leaves. NoAnimation shows and removes it at once.
 */
public enum PopupAnimation {
    NoAnimation,
    ScaleAlphaFromCenter,
    ScrollAlphaFromLeft,
    ScrollAlphaFromTop,
    ScrollAlphaFromBottom
}
