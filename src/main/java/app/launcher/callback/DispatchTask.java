/*
 * Runs one of two unrelated jobs chosen by mode, and carries its inputs in four untyped Object
 * slots whose types depend on that mode. Mode 0 expects a ConfirmListener and three strings, and
 * starts a Launcher.RequestTask. Any other value expects a Workspace, a Runnable, a WidgetHostView
 * and a CellLayout. If the slots do not match the mode, run fails with a ClassCastException.
 */
package app.launcher.callback;

import com.android.launcher3.AppWidgetResizeFrame;
import com.alvaza.browser.launcher3.CellLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import widget.WidgetHostView;

public final class DispatchTask implements Runnable {

    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * @param mode 0 - start a request task, 1 - run the given task and show the widget resize frame
     */
    public DispatchTask(Object view, Object data, Object context, Object extra, int mode) {
        this.mode = mode;
        this.first = view;
        this.second = data;
        this.third = context;
        this.fourth = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Launcher.RequestDialog.ConfirmListener listener = (Launcher.RequestDialog.ConfirmListener) this.first;
                String title = (String) this.second;
                String msg = (String) this.third;
                String url = (String) this.fourth;
                // RequestTask is an inner class of the Launcher reached through the listener's
                // enclosing instances, so the new task is bound to that Launcher.
                Launcher.RequestTask task = listener.this$1.this$0.new RequestTask();
                task.title = title;
                task.message = msg;
                task.url = url;
                task.execute();
                return;
            }
            default: {
                Workspace workspace = (Workspace) this.first;
                Runnable viewRemovalRunnable = (Runnable) this.second;
                WidgetHostView itemInfo = (WidgetHostView) this.third;
                CellLayout cellLayout = (CellLayout) this.fourth;
                // The removal runnable always runs first; AppWidgetResizeFrame.M is then called
                // only while workspace.B is false.
                viewRemovalRunnable.run();
                if (!workspace.B) {
                    AppWidgetResizeFrame.M(itemInfo, cellLayout);
                }
            }
        }
    }
}
