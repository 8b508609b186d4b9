/*
 * One-shot layout listener. On the first layout change it receives, it calls
 * AppWidgetResizeFrame.M with the widget and cell layout, then unregisters itself from widget.
 */
package app.launcher.callback;

import android.view.View;

import app.sort.WidgetFrame;
import com.android.launcher3.AppWidgetResizeFrame;
import com.alvaza.browser.launcher3.CellLayout;

public final class WidgetLayoutChangeListener implements View.OnLayoutChangeListener {

    public final WidgetFrame widget;
    public final CellLayout layout;

    public WidgetLayoutChangeListener(WidgetFrame widget, CellLayout layout) {
        this.widget = widget;
        this.layout = layout;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AppWidgetResizeFrame.M(widget, layout);
        // Removing itself here means later layout passes do not repeat the call.
        widget.removeOnLayoutChangeListener(this);
    }
}
