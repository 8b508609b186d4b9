/*
 * Implements R for the legacy path: enabling clears one window flag, adds the top-bit flag and
 * sets bit 8192 on the decor view. R is final, so subclasses only override Q.
 */
package app.ui.window;

import android.view.View;
import android.view.Window;

public class LegacyWindowController extends WindowBarsController {
    public LegacyWindowController(Window window) {
        super(window);
    }

    @Override
    public final void R(boolean z) {
        if (z) {
            this.window.clearFlags(67108864);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;
        }
        // Turning off does not restore the window flags.
        View decorView2 = this.window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -8193);
    }
}
