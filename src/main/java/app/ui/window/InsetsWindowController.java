/*
 * Switches two window bar appearance settings on or off through the window's
 * WindowInsetsController. When a window is held, it also sets or clears a matching bit in the
 * decor view's legacy system UI visibility flags. Q uses value 16 in both places, while R uses
 * flag 8192 on the decor view and appearance mask 8.
 */
package app.ui.window;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;


import androidx.collection.SimpleArrayMap;

public final class InsetsWindowController extends WindowBarsController {
    public final WindowInsetsController insetsController;
    public Window window;

    public InsetsWindowController(Window window) {
        super();
        new SimpleArrayMap<>();
        // Fetched once, so appearance calls still go through it even if window is later null.
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    @Override
    public final void Q(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            // Only the bits in the mask argument change, so other appearance bits are kept.
            this.insetsController.setSystemBarsAppearance(16, 16);
            return;
        }
        Window window = this.window;
        if (window != null) {
            View decorView = window.getDecorView();
            // -17 is the complement of 16, so only that bit is cleared.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);
        }
        // A value of 0 with mask 16 clears just that appearance bit.
        this.insetsController.setSystemBarsAppearance(0, 16);
    }

    @Override
    public final void R(boolean z) {
        if (z) {
            Window window = this.window;
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            this.insetsController.setSystemBarsAppearance(8, 8);
            return;
        }
        Window window = this.window;
        if (window != null) {
            View decorView = window.getDecorView();
            // -8193 is the complement of 8192, so only that bit is cleared.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
        }
        this.insetsController.setSystemBarsAppearance(0, 8);
    }
}
