/*
 * Holds the options of one popup, which PopupDialog reads when setting up its window. The
 * constructor sets the defaults, such as dismissing on outside touch and on back press, full
 * screen, a light navigation bar, dark theme, drag enabled and an animationDuration of -1. Many
 * options are Boolean objects rather than booleans, so a field set to null throws wherever it is
 * unboxed.
 */
package app.popup;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import app.popup.anim.PopupListener;
import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;

public final class PopupInfo {
    public Boolean autoOpenSoftInput;
    // Whether a dialog that checks its input (SEConfirmPopupView) closes on confirm by itself
    public boolean autoDismiss;
    public PointF touchPoint;
    public int marginBottom;

    public boolean isAlwaysShowAbove;
    public int marginTop;
    /**
     * Together with isAutoClose, this chooses which window flag PopupDialog.onCreate sets.
     */
    public boolean isDarkTheme;

    public Boolean isAutoClose;

    /**
     * When true, PopupDialog.applyFullscreenFlags leaves the system UI flags unchanged.
     */
    public Boolean isLightNavBar;

    /**
     * The constructor does not set excludeRects, so it stays null until assigned.
     */
    public CopyOnWriteArrayList<Rect> excludeRects;
    public Boolean isLightStatusBar;
    public Boolean hasShadowBg;
    public Boolean isDestroyOnDismiss;
    public Boolean dismissOnBackPressed;
    public PopupListener animator;
    public int animationDuration;
    public View targetView;
    public PopupAnimation popupPosition;
    /**
     * When false, PopupDialog makes the navigation bar background invisible and hides the
     * navigation bar.
     */
    public Boolean isFullScreen;
    public PopupAlignment callback;
    public boolean isHasStatusBarShadow;
    public boolean isTouchThrough;
    public boolean isEnableDrag;
    public Boolean hasStatusBar;
    public Boolean dismissOnTouchOutside;
    public int offsetX;
    public int offsetY;
    public int maxWidth;
    public int maxHeight;
    public boolean hasInput;
    /**
     * Passed to the dialog window as its navigation bar color; the default is 0.
     */
    public int navigationBarColor;
    public Boolean isHasNavBar;

    public PopupInfo() {
        Boolean bool = Boolean.TRUE;
        dismissOnTouchOutside = bool;
        dismissOnBackPressed = bool;
        autoOpenSoftInput = bool;
        hasShadowBg = bool;
        hasStatusBar = Boolean.FALSE;
        targetView = null;
        popupPosition = null;
        touchPoint = null;
        isDestroyOnDismiss = Boolean.FALSE;
        isHasNavBar = bool;
        callback = null;
        isLightStatusBar = Boolean.FALSE;
        isLightNavBar = bool;
        isFullScreen = bool;
        navigationBarColor = 0;
        isDarkTheme = true;
        isEnableDrag = true;
        isHasStatusBarShadow = false;
        isTouchThrough = false;
        isAlwaysShowAbove = false;
        animationDuration = -1;
        isAutoClose = Boolean.FALSE;
    }

    /**
     * Builds the target view's rectangle from its location in the window and its measured size.
     * Example: location (10, 20) with a measured size of 100×50 gives Rect(10, 20, 110, 70).
     * targetView must be set and measured first, since the constructor leaves it null.
     */
    public final Rect getTargetRect() {
        int[] location = new int[2];
        this.targetView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + this.targetView.getMeasuredWidth(),
                location[1] + this.targetView.getMeasuredHeight());
    }

}
