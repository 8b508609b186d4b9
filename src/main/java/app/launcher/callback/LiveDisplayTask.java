/*
 * Runs one of two deferred calls picked by mode, and both use the same flag. Mode 0 casts first to
 * a Workspace and second to a Runnable, and calls moveToPage for page 0 with the flag. Any other
 * mode passes an LAppDelegate, the flag and a Live2dMainActivity to
 * Live2dMainActivity.applyDelegateState. The slot types must match the mode or the casts throw.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Workspace;
import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.Live2dMainActivity;

public final class LiveDisplayTask implements Runnable {

    public final int mode;
    public final Object first;
    public final boolean flag;
    public final Object second;

    public LiveDisplayTask(Object view, boolean transitionStarted, Object extra, int mode) {
        this.mode = mode;
        this.first = view;
        this.flag = transitionStarted;
        this.second = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Workspace workspace = (Workspace) this.first;
                boolean transitionStarted = this.flag;
                Runnable layerRunnable = (Runnable) this.second;
                workspace.moveToPage(0, transitionStarted, layerRunnable);
                return;
            }
            default: {
                LAppDelegate appDelegate = (LAppDelegate) this.first;
                boolean view = flag;
                Live2dMainActivity displayView = (Live2dMainActivity) this.second;
                Live2dMainActivity.applyDelegateState(appDelegate, view, displayView);
            }
        }
    }
}
