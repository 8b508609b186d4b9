/*
 * A Boolean view property stored under the screen-reader-focusable tag id, built with the numbers
 * 0 and 28. Reads and writes go through ViewSupport.AccessibilityApi.
 */
package app.ui.window;

import android.view.View;

import com.dahai.browser.R;

public final class ScreenReaderFocusableTag extends ViewSupport.TagProperty {
    public ScreenReaderFocusableTag() {
        super(R.id.tag_screen_reader_focusable, Boolean.class, 0, 28);
    }

    @Override
    public final boolean valuesDiffer(Object bool, Object bool2) {
        // Returns the negation of booleansEqual on the two values.
        return !ViewSupport.TagProperty.booleansEqual((Boolean) bool, (Boolean) bool2);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.AccessibilityApi.isScreenReaderFocusable(view);
    }

    @Override
    public final void setValue(View view, Object bool) {
        ViewSupport.AccessibilityApi.setScreenReaderFocusable(view, (Boolean) bool);
    }
}
