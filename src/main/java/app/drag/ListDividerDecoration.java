/*
 * Draws the theme's list divider between a list's items and reserves room for it. getItemOffsets
 * pushes each item's bottom edge (or right edge) out by the divider size. onDraw then paints the
 * divider into that strip, reusing one Rect for every child's bounds.
 */
package app.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/*
 * 在 RecyclerView 的条目之间绘制主题的 listDivider 分隔线，最后一个条目之后不绘制。
 */
public final class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array holds a single attribute, so index 0 in the resulting TypedArray is the divider.
     */
    public static final int[] LIST_DIVIDER_ATTRS = {android.R.attr.listDivider};
    public final Rect bounds = new Rect();
    public Drawable divider;
    /**
     * Only VERTICAL is set here; any other value takes the horizontal path in both methods.
     */
    public int orientation;

    public ListDividerDecoration(Context context) {
        TypedArray array = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        divider = array.getDrawable(0);
        array.recycle();
        orientation = LinearLayout.VERTICAL ;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A theme without a list divider gets no offsets here and no drawing in onDraw.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Space is reserved after every item, including the last one, even though onDraw paints no
        // divider there.
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayout.VERTICAL) {
            canvas.save();

            int left;
            int right;

            // With padding clipping on, dividers span only the padded width and are clipped to the
            // padded area; otherwise they run from edge to edge.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingStart();
                right = parent.getWidth() - parent.getPaddingEnd();
                canvas.clipRect(left, parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The loop stops before the last attached child, so 0 or 1 children draw nothing
                // and n children draw n-1 dividers.
                if (i == childCount - 1) {
                    break;
                }
                View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The divider fills the bottom of the reserved strip and follows the child's Y
                // translation. For example, a decorated bottom of 200, translationY 0 and a
                // divider height of 2 give bounds from 198 to 200.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        } else {
            canvas.save();

            int top;
            int bottom;

            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingStart(), top,
                        parent.getWidth() - parent.getPaddingEnd(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i == childCount - 1) {
                    break;
                }
                View child = parent.getChildAt(i);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                layoutManager.getDecoratedBoundsWithMargins(child, bounds);
                // This mirrors the vertical case along X: the divider ends at the right edge of
                // the child's decorated bounds, shifted by its X translation.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }
    }


}
