package app.launcher.callback;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.launcher3.Workspace;

import a2.IconPackConfig;
import a2.ShortcutItem;

/**
 * Launches the shortcut whose itemId matches the stored one. Returns true only when such a
 * ShortcutItem is found and launched.
 */
public final class WorkspaceDropListener implements Workspace.ItemOperator {

    public final Workspace workspace;
    public final int itemId;

    @Override
    public boolean onItemDropped(final View view, final IconPackConfig iconPackConfig) {
        final Workspace workspace = this.workspace;
        final int itemId = this.itemId;
        if (iconPackConfig instanceof ShortcutItem) {
            final ShortcutItem item = (ShortcutItem) iconPackConfig;
            if (item.itemId == itemId) {
                final Launcher launcher = workspace.launcher;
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
