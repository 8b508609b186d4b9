/*
 * Lays children out on a grid. onMeasure splits the padded size into countX by countY equal cells
 * and sizes each child to its span, and onLayout puts each child at its first cell's corner.
 * onDraw paints a rounded square per cell whenever backgroundAlpha is above zero. getChildAt and
 * pointToCell map cells to children and points to cells. showFolderHover and clearFolderHover
 * start and stop one repeating scale pulse on a single view at a time, and hoverState holds the
 * current scale.
 */
package com.alvaza.browser.launcher3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the desktop, or the hotseat: a grid of countX columns and countY rows, each child
 * in the cells its LayoutParams name. While an item is dragged the cells show (backgroundAlpha),
 * and the item a drop would make a folder with pulses (hoverState).
 */
public class CellLayout extends ViewGroup {

    /**
     * The pulse of the item under a dragged one; each cycle starts from the rest position.
     */
    public static final class ItemAnimationState {
        /**
         * Written by the hover animator on every frame; 1 is the rest scale.
         */
        public float scale = 1f;
        public float deltaX;
        public float deltaY;
        public boolean repeating;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // These sizes go unused: onMeasure gives each child exactly the size of its cell span.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    public int countX = 1;
    public int countY = 1;
    /**
     * Set by onMeasure; both stay 0 until the first measure.
     */
    public int cellWidth;
    public int cellHeight;
    // The desktop (-100) or the hotseat (-101), and the desktop page's id
    public long container = -100;
    public int screenId;
    public int backgroundAlpha;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ItemAnimationState hoverState = new ItemAnimationState();
    public ValueAnimator hoverAnimator;
    public View hoverView;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * onMeasure divides by these counts, so neither may be 0.
     */
    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public void addViewToCellLayout(View child, int cellX, int cellY, int spanX, int spanY) {
        addView(child, new LayoutParams(cellX, cellY, spanX, spanY));
    }

    /**
     * The child covering the cell, or null when it is free.
     */
    public View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child covers the half-open range from cellX to cellX + span on each axis; cellX 1
            // with span 2 covers columns 1 and 2. If spans overlap, the first match in child order
            // wins.
            if (cellX >= lp.cellX && cellX < lp.cellX + lp.cellHSpan && cellY >= lp.cellY && cellY < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /**
     * The cell under the point (x, y) of this layout, the nearest one for a point outside.
     */
    public void pointToCell(int x, int y, int[] result) {
        // Integer division, then clamping. With no padding and 100 px cells, x = 250 gives column
        // 2, and x = -30 gives 0 because the quotient rounds toward zero. A point past the last
        // column gives countX - 1. Before the first measure the cell sizes are 0, which gives cell
        // 0.
        result[0] = Math.max(0, Math.min(countX - 1, cellWidth == 0 ? 0 : (x - getPaddingLeft()) / cellWidth));
        result[1] = Math.max(0, Math.min(countY - 1, cellHeight == 0 ? 0 : (y - getPaddingTop()) / cellHeight));
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        invalidate();
    }

    /**
     * The item a drop would make a folder with pulses until clearFolderHover.
     */
    public void showFolderHover(View target) {
        // For the same target the running pulse carries on instead of restarting.
        if (hoverView == target) {
            return;
        }
        // Ending the old pulse first sets the previous view's scale back to 1.
        clearFolderHover();
        hoverView = target;
        hoverAnimator = ValueAnimator.ofFloat(0f, 1f);
        hoverAnimator.setDuration(400);
        hoverAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hoverAnimator.addUpdateListener(animation -> {
            // An animated value from 0 to 1 gives a scale from 1 to 1.15 over 400 ms, repeated
            // until clearFolderHover cancels it.
            hoverState.scale = 1f + 0.15f * (float) animation.getAnimatedValue();
            target.setScaleX(hoverState.scale);
            target.setScaleY(hoverState.scale);
        });
        hoverAnimator.addListener(new CellLayoutAnimResetListener(hoverState));
        hoverAnimator.start();
    }

    public void clearFolderHover() {
        if (hoverAnimator != null) {
            // Cancelling before dropping the reference stops the update listener, so it cannot
            // rescale the view after the reset below.
            hoverAnimator.cancel();
            hoverAnimator = null;
        }
        if (hoverView != null) {
            hoverView.setScaleX(1f);
            hoverView.setScaleY(1f);
            hoverView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Remainder pixels are dropped. A 1080 px width with no padding and 5 columns gives 216 px
        // cells; 1000 px with 3 columns gives 333, leaving 1 px unused.
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // EXACTLY forces each child to its span, whatever size it asks for.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * cellWidth;
            int top = getPaddingTop() + lp.cellY * cellHeight;
            // A child at cellX 1 spanning 2 columns of 216 px sits at the left padding + 216 and
            // is 432 wide.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At alpha 0 nothing is painted, which is the usual state outside a drag.
        if (backgroundAlpha == 0) {
            return;
        }
        paint.setAlpha(backgroundAlpha);
        // The inset is a tenth of the cell width, on all four sides, and is also the corner
        // radius: 216 px cells get 21.6 px insets, leaving 172.8 px of width.
        float inset = cellWidth / 10f;
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                float left = getPaddingLeft() + x * cellWidth;
                float top = getPaddingTop() + y * cellHeight;
                canvas.drawRoundRect(left + inset, top + inset, left + cellWidth - inset, top + cellHeight - inset, inset, inset, paint);
            }
        }
    }
}
