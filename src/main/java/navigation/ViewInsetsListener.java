/*
 * Applies system window insets as padding. The top and bottom insets are added to the saved
 * padding. The start side gets the left inset in left-to-right layouts and the right inset in
 * right-to-left ones.
 */
package navigation;

import android.view.View;

import widget.InsetsUtils;

import app.ui.window.ViewSupport;
import app.ui.window.WindowInsetsInfo;

/**
 * 根据系统窗口边衬区调整内边距
 */
public final class ViewInsetsListener implements InsetsUtils.OnApplyInsetsListener {

    @Override
    public final WindowInsetsInfo onApplyWindowInsets(final View view, final WindowInsetsInfo insets, final InsetsUtils.RelativePadding initialPadding) {
        initialPadding.top += insets.getTopInset();
        initialPadding.bottom += insets.getBottomInset();

        boolean isRtl = ViewSupport.Directional.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
        int paddingStart = insets.getLeftInset();
        int paddingEnd = insets.getRightInset();
        int initialStart = initialPadding.start;
        initialPadding.start = initialStart + (isRtl ? paddingEnd : paddingStart);
        // initialPadding is updated in place and its end value is left as it was. The insets are
        // returned unchanged.
        ViewSupport.Directional.setPaddingRelative(view, initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);
        return insets;
    }
}
