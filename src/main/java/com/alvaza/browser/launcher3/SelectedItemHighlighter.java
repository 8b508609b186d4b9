/*
 * Workspace item visitor that, for each selectable view whose item is in the selected list
 * (matched through ArrayList.contains, which uses equals), sets that item's scale to 100 and asks
 * the view to refresh. It returns false for every item.
 */
package com.alvaza.browser.launcher3;

import android.view.View;

import java.util.ArrayList;

import model.ItemInfo;
import model.ScaledItemInfo;

import widget.SelectableView;

public final class SelectedItemHighlighter implements Workspace.ItemVisitor {
    public final ArrayList selectedItems;

    public SelectedItemHighlighter(ArrayList selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public final boolean visit(View view, ItemInfo itemInfo) {
        if (view instanceof SelectableView && selectedItems.contains(itemInfo)) {
            ((ScaledItemInfo) itemInfo).scale = 100;
            ((SelectableView) view).update();
        }

        return false;
    }
}
