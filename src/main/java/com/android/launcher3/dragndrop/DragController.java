package com.android.launcher3.dragndrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.DropTarget;

import java.util.ArrayList;

import iteminfo.IconPackConfig;

/**
 * Moves a dragged item: a picture of its view follows the finger over the drag layer, the drop
 * target under it (the last registered first) is told as it moves, and on release it takes the
 * drop if it accepts it. Every target is told when a drag starts and ends.
 */
public class DragController {
    public final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    public DragLayer dragLayer;
    // The drag under way, null when none
    public DropTarget.DragObject dragObject;
    public DropTarget lastTarget;
    public final Rect tempRect = new Rect();

    public void attach(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
        dragLayer.dragController = this;
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    /**
     * Starts dragging the item shown by view, from source (the desktop or a folder).
     */
    public void startDrag(View view, IconPackConfig info, Object source) {
        dragLayer.getDescendantRectRelativeToSelf(view, tempRect);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ImageView dragView = new ImageView(view.getContext());
        dragView.setImageBitmap(bitmap);
        dragLayer.addView(dragView, new DragLayer.LayoutParams(tempRect.width(), tempRect.height()));
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = info;
        d.dragView = dragView;
        d.originalView = view;
        d.dragSource = source;
        dragObject = d;
        view.setVisibility(View.INVISIBLE);
        for (DropTarget target : new ArrayList<>(dropTargets)) {
            target.onDragStart(d);
        }
        onDragMove(tempRect.centerX(), tempRect.centerY());
    }

    public void onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
    }

    public void onDragMove(int x, int y) {
        DropTarget.DragObject d = dragObject;
        d.x = x;
        d.y = y;
        d.dragView.setX(x - d.dragView.getWidth() / 2f);
        d.dragView.setY(y - d.dragView.getHeight() / 2f);
        DropTarget target = findDropTarget(x, y);
        if (lastTarget != null && lastTarget != target) {
            lastTarget.onDragExit(d);
        }
        lastTarget = target;
        if (target != null) {
            target.onDragOver(d);
        }
    }

    /**
     * Drops the item at (x, y): the target under it takes it if it accepts it, else the item goes
     * back where it was.
     */
    public void drop(int x, int y) {
        onDragMove(x, y);
        DropTarget target = findDropTarget(x, y);
        if (target != null && target.acceptDrop(dragObject)) {
            target.onDrop(dragObject);
        }
        endDrag();
    }

    public void endDrag() {
        DropTarget.DragObject d = dragObject;
        if (lastTarget != null) {
            lastTarget.onDragExit(d);
        }
        lastTarget = null;
        dragObject = null;
        dragLayer.removeView(d.dragView);
        d.originalView.setVisibility(View.VISIBLE);
        for (DropTarget target : new ArrayList<>(dropTargets)) {
            target.onDragEnd();
        }
    }

    public DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (target.isDropEnabled()) {
                target.getHitRectRelativeToDragLayer(tempRect);
                if (tempRect.contains(x, y)) {
                    return target;
                }
            }
        }
        return null;
    }
}
