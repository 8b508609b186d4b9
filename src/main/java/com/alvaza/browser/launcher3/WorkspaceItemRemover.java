/*
 * Workspace item visitor that removes each visited drop-target view from the workspace drag
 * controller's list. It returns false for every item.
 */
package com.alvaza.browser.launcher3;

import android.view.View;

import com.android.launcher3.DropTarget;

import iteminfo.IconPackConfig;

public final class WorkspaceItemRemover implements Workspace.ItemVisitor {
    public final Workspace workspace;

    public WorkspaceItemRemover(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public final boolean visit(View view, IconPackConfig itemInfo) {
        if (view instanceof DropTarget) {
            workspace.dragController.dropTargets.remove((DropTarget) view);
        }
        return false;
    }
}
