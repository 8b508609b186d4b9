/*
 * Workspace item visitor that unregisters each folder icon, and the folder it opens, as drop
 * targets from that icon's drag controller. Other views are ignored, and it returns false for
 * every item.
 */
package com.alvaza.browser.launcher3;

import android.view.View;

import com.alvaza.browser.launcher3.folder.FolderIcon;

import iteminfo.IconPackConfig;

public final class FolderIconRemover implements Workspace.ItemVisitor {
    @Override
    public final boolean visit(View view, IconPackConfig itemInfo) {
        if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            folderIcon.dragController.removeDropTarget(folderIcon);
            folderIcon.dragController.removeDropTarget(folderIcon.folder);
        }
        return false;
    }
}
