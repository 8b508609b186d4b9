/*
 * Paged-view adapter for the workspace that enables or disables all of its cell layouts at once.
 */
package com.alvaza.browser.launcher3;

import executor.ExecutorProvider;

import paging.PagedViewAdapter;

public final class WorkspaceCellLayoutIterator extends PagedViewAdapter {
    public final Workspace workspace;

    public WorkspaceCellLayoutIterator(Workspace workspace, Workspace hostView, ExecutorProvider executorProvider) {
        super(hostView, executorProvider);
        this.workspace = workspace;
    }

    /**
     * Every child of the paged view must be a CellLayout because of the cast. The owner's dock
     * layout is not among those children, so it is switched separately to keep the same enabled
     * state.
     */
    @Override
    public final void setAllEnabled(boolean enabled) {
        int childCount = pagedView.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            setLayoutEnabled((CellLayout) pagedView.getChildAt(i), enabled);
        }
        setLayoutEnabled(workspace.owner.dockLayout, enabled);
    }
}
