/*
 * Lets the user delete a home screen item by dropping it on a bar that appears only for the length
 * of a drag. onDragStart shows the bar in its idle color, and onDragOver and onDragExit switch it
 * between the red active color and idle. onDrop removes the item from the shared model and commits
 * it, and onDragEnd hides the bar again.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import app.launcher2.ItemSnapshot;

/**
 * The bar over the desktop's pages that shows while an item is dragged: dropping the item on it
 * removes the item from the home screen.
 */
public class DropTargetBar extends androidx.appcompat.widget.AppCompatTextView implements DropTarget {
    public static final int COLOR_IDLE = 0x99000000;
    public static final int COLOR_ACTIVE = 0xCCD32F2F;

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are disabled while the bar is hidden outside a drag.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return true;
    }

    @Override
    public void onDrop(DragObject d) {
        Launcher launcher = Launcher.getLauncher(getContext());
        ItemSnapshot model = launcher.modelBridge.dataModel;
        // The removal locks the model, as other readers and writers of it do. commit runs after
        // the lock is released; it saves the model and rebinds the views.
        synchronized (model) {
            model.remove(d.dragInfo);
        }
        launcher.modelBridge.commit();
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // Measured in the drag layer's coordinates, the same space as DragObject's x and y.
        Launcher.getLauncher(getContext()).dragLayer.getDescendantRectRelativeToSelf(this, outRect);
    }

    @Override
    public void onDragOver(DragObject d) {
        setBackgroundColor(COLOR_ACTIVE);
    }

    @Override
    public void onDragExit(DragObject d) {
        setBackgroundColor(COLOR_IDLE);
    }

    @Override
    public void onDragStart(DragObject d) {
        setBackgroundColor(COLOR_IDLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnd() {
        setVisibility(View.GONE);
    }
}
