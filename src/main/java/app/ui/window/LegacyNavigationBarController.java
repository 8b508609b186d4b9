/*
 * Overrides Q for the legacy path. Enabling clears one window flag, adds the top-bit flag and sets
 * bit 16 in the decor view's system UI visibility.
 */
package app.ui.window;

import android.view.View;
import android.view.Window;

public final class LegacyNavigationBarController extends LegacyWindowController {
    public LegacyNavigationBarController(Window window) {
        super(window);
    }

    @Override
    public final void Q(boolean z) {
        if (z) {
            this.window.clearFlags(134217728);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        // Disabling clears only bit 16 and leaves the window flags as enabling set them.
        View decorView2 = this.window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -17);
    }
}
