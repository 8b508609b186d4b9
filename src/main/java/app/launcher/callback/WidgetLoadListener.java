/*
 * State callback that waits for a matching launcher state before calling AppWidgetResizeFrame.M on
 * the widget and cell layout. It then removes itself from the state manager's listeners. Calls
 * that arrive in any other state are ignored, and the listener stays registered.
 */
package app.launcher.callback;

import app.sort.WidgetFrame;
import com.android.launcher3.AppWidgetResizeFrame;
import com.android.launcher3.x0_2;
import com.alvaza.browser.launcher3.CellLayout;
import com.alvaza.browser.launcher3.Launcher;
import state.StateManager;

public final class WidgetLoadListener implements StateManager.WidgetLoadCallback {

    public final Launcher launcher;
    public final WidgetFrame widget;
    public final CellLayout layout;

    public WidgetLoadListener(Launcher launcher, WidgetFrame widget, CellLayout layout) {
        this.launcher = launcher;
        this.widget = widget;
        this.layout = layout;
    }

    @Override
    public void onWidgetLoaded(Object state) {
        x0_2 widgetState = x0_2.e;
        // Both checks compare by reference: launcher.currentState must be x0_2.f, and the passed
        // state must be x0_2.e.
        if (launcher.currentState != x0_2.f) return;
        if (state != widgetState) return;

        AppWidgetResizeFrame.M(widget, layout);
        launcher.stateManager.stateListeners.remove(this);
    }
}
