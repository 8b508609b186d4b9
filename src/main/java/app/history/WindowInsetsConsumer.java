/*
 * Returns the incoming insets with their system window part marked consumed, whatever the view is.
 */
package app.history;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsConsumer implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
        return insets.consumeSystemWindowInsets();
    }
}
