/*
 * Builds the panel that shows one folder's shortcuts and adds it to, or removes it from, the
 * launcher's drag layer. The constructor makes the background, the name field and an empty grid;
 * open() fills that grid each time from a sorted copy of the folder's contents and records the
 * panel as the drag layer's open folder, and close() undoes both. As a drop target it takes only
 * app items: it adds them to the shared data model under that model's lock, commits, and closes.
 */
package com.alvaza.browser.launcher3.folder;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.InvariantDeviceProfile;
import com.alvaza.browser.launcher3.CellLayout;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Collections;

import app.launcher2.ItemComparator;
import app.launcher2.ItemSnapshot;
import iteminfo.AppInfoSet;
import iteminfo.FolderItem;

/**
 * An open folder over the desktop: its name and its shortcuts in rank order, as many columns as
 * the folder grid setting gives. A tap outside closes it; a shortcut dropped on it is added.
 */
public class Folder extends LinearLayout implements DropTarget {
    public final Launcher launcher;
    public final FolderItem info;
    public final TextView folderName;
    public final CellLayout content;

    public Folder(Launcher launcher, FolderItem info) {
        super(launcher);
        this.launcher = launcher;
        this.info = info;
        setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE37474F);
        background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(background);
        folderName = new TextView(launcher);
        folderName.setTextColor(Color.WHITE);
        folderName.setHintTextColor(0xFFB0BEC5);
        folderName.setHint(R.string.bookmark_folder_hint);
        folderName.setGravity(Gravity.CENTER);
        addView(folderName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new CellLayout(launcher, null);
        // The grid is tagged with the folder's id as its container, so cells placed in it belong
        // to this folder rather than to the desktop.
        content.container = info.id;
    }

    /**
     * Being open means nothing more than being attached to a parent, so opening twice, or dropping
     * while closed, can be detected without a separate flag.
     */
    public boolean isOpen() {
        return getParent() != null;
    }

    /**
     * Shows the folder in the middle of the drag layer.
     */
    public void open() {
        // Without this guard a second call would add the same view to the drag layer again, which
        // Android rejects for a view that already has a parent.
        if (isOpen()) {
            return;
        }
        int columns = Math.max(1, InvariantDeviceProfile.INSTANCE.get(launcher).numFolderColumns);
        // Rows are a ceiling division: 5 items in 3 columns give (5 + 2) / 3 = 2 rows. An empty
        // folder gives 0, which max raises to 1 so the grid still has a size.
        int rows = Math.max(1, (info.contents.size() + columns - 1) / columns);
        ArrayList<AppInfoSet> items = new ArrayList<>(info.contents);
        // The copy is sorted, so the folder's own contents list keeps its order.
        Collections.sort(items, new ItemComparator(0));
        folderName.setText(info.title);
        // Every open rebuilds the grid, so views from an earlier open are dropped first.
        content.removeAllViews();
        content.setGridSize(columns, rows);
        for (int i = 0; i < items.size(); i++) {
            BubbleTextView view = launcher.workspace.createView(items.get(i));
            // Items fill the grid row by row: with 3 columns, item 4 lands at column 1, row 1.
            content.addViewToCellLayout(view, i % columns, i / columns, 1, 1);
        }
        int cellSize = Math.round(88 * getResources().getDisplayMetrics().density);
        // On a reopen the grid is still a child from the last open, and adding a view that has a
        // parent throws, so it is detached first.
        removeView(content);
        addView(content, new LayoutParams(columns * cellSize, rows * cellSize));
        launcher.dragLayer.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        launcher.dragLayer.openFolder = this;
    }

    public void close() {
        launcher.dragLayer.removeView(this);
        // Only clears the drag layer's reference when it still points at this panel, so closing a
        // folder does not clear one that has since replaced it.
        if (launcher.dragLayer.openFolder == this) {
            launcher.dragLayer.openFolder = null;
        }
    }

    @Override
    public boolean isDropEnabled() {
        return isOpen();
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return d.dragInfo instanceof AppInfoSet;
    }

    @Override
    public void onDrop(DragObject d) {
        ItemSnapshot model = launcher.modelBridge.dataModel;
        // The shared model is changed under its own lock, and committed only after the lock is
        // released.
        synchronized (model) {
            model.addToFolder(info, (AppInfoSet) d.dragInfo);
        }
        launcher.modelBridge.commit();
        close();
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.dragLayer.getDescendantRectRelativeToSelf(this, outRect);
    }
}
