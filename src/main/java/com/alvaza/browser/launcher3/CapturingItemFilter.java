/*
 * Wraps another workspace item visitor. When that visitor accepts a view, this one stores the view
 * in slot 0 of the caller's array and returns true; otherwise it leaves the array untouched and
 * returns false.
 */
package com.alvaza.browser.launcher3;

import android.view.View;

import iteminfo.IconPackConfig;

public final class CapturingItemFilter implements Workspace.ItemVisitor {
    public final Workspace.ItemVisitor delegate;
    public final View[] resultHolder;

    public CapturingItemFilter(Workspace.ItemVisitor delegate, View[] resultHolder) {
        this.delegate = delegate;
        this.resultHolder = resultHolder;
    }

    @Override
    public final boolean visit(View view, IconPackConfig itemInfo) {
        boolean success = delegate.visit(view, itemInfo);
        if (success) {
            resultHolder[0] = view;
            return true;
        }
        return false;
    }
}
