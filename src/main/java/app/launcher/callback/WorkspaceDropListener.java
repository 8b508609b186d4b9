/*
 * Holds a workspace and an item id, and is handed to the workspace as an ItemOperator that
 * inspects one view and its item per call.
 */
package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import iteminfo.AppInfoSet;
import iteminfo.IconPackConfig;

/**
 * Launches the shortcut whose id matches the stored one. Returns true only when such a
 * shortcut is found and launched.
 */
public final class WorkspaceDropListener implements Workspace.ItemOperator {

    public final Workspace workspace;
    public final int itemId;

    @Override
    public boolean evaluate(final View view, final IconPackConfig iconPackConfig) {
        final Workspace workspace = this.workspace;
        final int itemId = this.itemId;
        // Items of any other type return false without an id check, and so do AppInfoSet items
        // with a different id.
        if (iconPackConfig instanceof AppInfoSet) {
            final AppInfoSet item = (AppInfoSet) iconPackConfig;
            if (item.id == itemId) {
                final Launcher launcher = workspace.launcher;
                // The launch goes through the workspace's own launcher, not a separately stored
                // one.
                launcher.launchItem(view, item, true);
                return true;
            }
        }
        return false;
    }

    public WorkspaceDropListener(final Workspace workspace, final int itemId) {
        this.workspace = workspace;
        this.itemId = itemId;
    }
}
