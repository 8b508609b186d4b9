package com.android.launcher3;

import android.graphics.Rect;
import android.view.View;

import iteminfo.IconPackConfig;

/**
 * A part of the home screen that a dragged item can be dropped on. The drag controller tells
 * every registered target when a drag starts and ends, and the one under the item as it moves.
 */
public interface DropTarget {

    /**
     * The drag under way: the point in the drag layer, the item, the view following the finger,
     * the item's own view (hidden meanwhile) and where it was dragged from.
     */
    final class DragObject {
        public int x;
        public int y;
        public IconPackConfig dragInfo;
        public View dragView;
        public View originalView;
        public Object dragSource;
    }

    boolean isDropEnabled();

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);

    void getHitRectRelativeToDragLayer(Rect outRect);

    default void onDragOver(DragObject d) {
    }

    default void onDragExit(DragObject d) {
    }

    default void onDragStart(DragObject d) {
    }

    default void onDragEnd() {
    }
}
