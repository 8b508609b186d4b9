/*
 * Receives a page index and defers a WorkspaceDropListener for that index until the launcher's
 * workspace is idle. The workspace is read at each call, not at construction.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import java.util.function.IntConsumer;

public final class WorkspaceIndexListener implements IntConsumer {

    public final Launcher launcher;

    public WorkspaceIndexListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void accept(int index) {
        Workspace workspace = launcher.workspace;

        workspace.runWhenIdle(new WorkspaceDropListener(workspace, index));
    }
}
