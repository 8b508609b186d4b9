package com.android.launcher3.dragndrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.InsettableFrameLayout;
import com.alvaza.browser.launcher3.folder.Folder;

/**
 * The desktop's root: it holds the pages, the hotseat, the open folder and, while an item is
 * dragged, the view following the finger, and it hands the drag's touches to the controller. The
 * state's scrim is drawn over its background, under the pages.
 */
public class DragLayer extends InsettableFrameLayout {
    public final Rect insets = new Rect();
    public DragController dragController;
    public Folder openFolder;
    public int scrimColor;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(scrimColor);
        super.dispatchDraw(canvas);
    }

    public Rect getInsets() {
        return insets;
    }

    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        super.setInsets(insets);
    }

    /**
     * The view's bounds in this layer, scaled as they are drawn.
     */
    public void getDescendantRectRelativeToSelf(View view, Rect outRect) {
        int[] self = new int[2];
        int[] child = new int[2];
        getLocationInWindow(self);
        view.getLocationInWindow(child);
        float scale = 1f;
        for (View v = view; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            scale *= v.getScaleX();
        }
        int left = child[0] - self[0];
        int top = child[1] - self[1];
        outRect.set(left, top, left + Math.round(view.getWidth() * scale), top + Math.round(view.getHeight() * scale));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.isDragging()) {
            return true;
        }
        if (openFolder != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            getDescendantRectRelativeToSelf(openFolder, bounds);
            if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                openFolder.close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.isDragging()) {
            dragController.onTouchEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
