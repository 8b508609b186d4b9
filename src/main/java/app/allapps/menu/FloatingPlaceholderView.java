/*
 * Floating view built with no context or attributes that answers only to type masks with bit 64
 * set; a back press closes it with animation.
 */
package app.allapps.menu;

import android.view.MotionEvent;

import com.android.launcher3.AbstractFloatingView;

public final class FloatingPlaceholderView extends AbstractFloatingView {
    public static final int DEFAULT_FLAGS = 0;

    protected FloatingPlaceholderView() {
        super(null, null);
    }

    @Override
    public final boolean onBackPressed() {
        close(true);

        return false;
    }

    @Override
    public final boolean onControllerInterceptTouchEvent(MotionEvent event) {
        handleClose(false);
        return false;
    }

    @Override
    public final void handleClose(boolean animate) {
        if (isOpen) {
            isOpen = false;
            throw null;
        }
    }

    /**
     * Any mask containing 64 matches, such as 64 or 65, while 1 does not.
     */
    @Override
    public final boolean isOfType(int type) {
        return (type & 64) != 0;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        throw null;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw null;
    }
}
