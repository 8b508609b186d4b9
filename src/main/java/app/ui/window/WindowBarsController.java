package app.ui.window;

import android.view.Window;

/**
 * Switches a window's system bars between light and dark icons: Q the navigation bar, R the status
 * bar. This base changes neither; the subclasses do it for their API levels.
 */
public class WindowBarsController {
    public Window window;

    public WindowBarsController() {
    }

    public WindowBarsController(Window window) {
        this.window = window;
    }

    public void Q(boolean light) {
    }

    public void R(boolean light) {
    }
}
