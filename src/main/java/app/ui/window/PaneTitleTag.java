/*
 * A view property stored under the pane-title tag id, built with a caller-supplied value class and
 * the numbers 8 and 28. Reads and writes go through ViewSupport.AccessibilityApi.
 */
package app.ui.window;

import android.text.TextUtils;
import android.view.View;

import com.dahai.browser.R;

public final class PaneTitleTag extends ViewSupport.TagProperty {
    public PaneTitleTag(Class cls) {
        super(R.id.tag_accessibility_pane_title, cls, 8, 28);
    }

    @Override
    public final boolean valuesDiffer(Object charSequence, Object charSequence2) {
        // Compares text content with TextUtils.equals, so two nulls, or different CharSequences
        // with the same characters, count as unchanged.
        return !TextUtils.equals((CharSequence) charSequence, (CharSequence) charSequence2);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.AccessibilityApi.getAccessibilityPaneTitle(view);
    }

    @Override
    public final void setValue(View view, Object charSequence) {
        ViewSupport.AccessibilityApi.setAccessibilityPaneTitle(view, (CharSequence) charSequence);
    }
}
