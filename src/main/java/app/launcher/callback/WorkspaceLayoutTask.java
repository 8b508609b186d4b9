/*
 * Deferred step that finishes dropping an item onto a cell layout. It marks the workspace as
 * having a pending drop, then calls Launcher.completeDrop with the target layout, container,
 * screen id, the workspace's target cell and the item's span.
 */
package app.launcher.callback;

import com.alvaza.browser.launcher3.CellLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import iteminfo.IconPackConfig;

public final class WorkspaceLayoutTask implements Runnable {

    public final Workspace workspace;

    public final CellLayout targetLayout;

    public final int container;

    public final int screenId;

    public final IconPackConfig item;

    public WorkspaceLayoutTask(final Workspace workspace, final CellLayout targetLayout, final int container, final int screenId, final IconPackConfig item) {
        this.workspace = workspace;
        this.targetLayout = targetLayout;
        this.container = container;
        this.screenId = screenId;
        this.item = item;
    }

    @Override
    public void run() {
        final Workspace workspace = this.workspace;
        workspace.pendingDrop = true;
        final Launcher launcher = workspace.launcher;
        final CellLayout targetLayout = this.targetLayout;
        final int container = this.container;
        final int screenId = this.screenId;
        // targetCell is read from the workspace when the task runs, not when it was built, so the
        // call uses whatever cell the workspace holds at that moment.
        final int[] targetCell = workspace.targetCell;
        final IconPackConfig item = this.item;
        launcher.completeDrop(targetLayout, container, screenId, targetCell, item.spanX, item.spanY);
    }
}
