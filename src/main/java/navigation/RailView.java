/*
 * Vertical navigation rail menu that creates RailItemView children, measures them to share the
 * available height, and stacks them from the top. In shifting label mode with more than one
 * visible item, the selected item is measured first and the rest are measured at its height.
 * Otherwise every child gets the same spec from getItemMeasureSpec. Menu gravity and item minimum
 * height are stored state, and their setters act only on change.
 */
package navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import navbar.BarItemView;
import navbar.BarMenuView;

/**
 * 导航栏管理类
 * {@link BarMenuView}
 * 本地按钮的创建，本地按钮的位置测量
 */
public final class RailView extends BarMenuView {

    /**
     * Kept as a field so setMenuGravity can edit and reapply the same params.
     */
    public final FrameLayout.LayoutParams menuLayoutParams;
    public int itemMinimumHeight = -1;

    public RailView(final Context context) {
        super(context);
        menuLayoutParams = new FrameLayout.LayoutParams(-1, -2);
        menuLayoutParams.gravity = 49;
        setLayoutParams(menuLayoutParams);

        setItemActiveIndicatorResizeable(true);
    }

    @Override
    public final BarItemView createItemView(final Context context) {
        return new RailItemView(context);
    }

    public final int getItemMeasureSpec(final int parentWidthMeasureSpec, final int heightMeasureSpec, final int activeItemCount) {
        // heightMeasureSpec carries a plain pixel size here, because every caller passes a size
        // rather than a packed spec. Example: a height of 600 with 4 items caps each item at 150.
        // With itemMinimumHeight -1 and a width of 80, the result is an UNSPECIFIED spec of size
        // min(80, 150) = 80.
        final int maxRailItemHeight = heightMeasureSpec / Math.max(1, activeItemCount);
        final int itemMinimumHeight = this.itemMinimumHeight == -1 ? MeasureSpec.getSize(parentWidthMeasureSpec) : this.itemMinimumHeight;
        return MeasureSpec.makeMeasureSpec(Math.min(itemMinimumHeight, maxRailItemHeight), MeasureSpec.UNSPECIFIED);
    }

    public int getMenuGravity() {
        return menuLayoutParams.gravity;
    }


    /**
     * 设置菜单对齐方式
     */
    public void setMenuGravity(final int gravity) {
        // Params are reapplied only when the gravity actually changes.
        if (menuLayoutParams.gravity != gravity) {
            menuLayoutParams.gravity = gravity;
            setLayoutParams(menuLayoutParams);
        }
    }

    @Override
    public final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int count = getChildCount();
        // Children are stacked from the top at their measured heights across the full width. GONE
        // children do not advance top.
        int top = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childHeight = child.getMeasuredHeight();
                child.layout(0, top, r - l, top + childHeight);
                top += childHeight;
            }
        }
    }

    /**
     * 测量除选中项外的子View，返回高度之和
     */
    public final int measureChildrenHeight(final View selectedView, final int parentWidthMeasureSpec, final int heightMeasureSpec, final int activeItemCount) {
        getItemMeasureSpec(parentWidthMeasureSpec, heightMeasureSpec, activeItemCount);

        final int itemHeightMeasureSpec;
        // With a selected view, the others are measured at its height so all items match. Without
        // one, they share the computed item spec.
        if (selectedView == null)
            itemHeightMeasureSpec = getItemMeasureSpec(parentWidthMeasureSpec, heightMeasureSpec, activeItemCount);
        else
            itemHeightMeasureSpec = MeasureSpec.makeMeasureSpec(selectedView.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The caller has already measured the selected view and adds its height itself.
            if (child == selectedView)
                continue;
            int childHeight;
            if (child.getVisibility() != View.GONE) {
                child.measure(parentWidthMeasureSpec, itemHeightMeasureSpec);
                childHeight = child.getMeasuredHeight();
            } else {
                childHeight = 0;
            }
            totalHeight += childHeight;
        }

        return totalHeight;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int visibleChildCount = getMenu().getVisibleItems().size();
        int selectedViewMeasuredHeight = 0;
        int totalMeasuredHeight;

        // The selected item is measured first so that the remaining height and one fewer item
        // count go to the others.
        if (visibleChildCount > 1 && isShifting(getLabelVisibilityMode(), visibleChildCount)) {

            // A null child at the selected position falls back to measuring all children
            // uniformly.
            final View view = getChildAt(getSelectedItemPosition());
            if (view != null) {
                int availableHeight = specHeightSize;
                final int itemMeasureSpec = getItemMeasureSpec(widthMeasureSpec, specHeightSize, visibleChildCount);
                if (view.getVisibility() != View.GONE) {
                    view.measure(widthMeasureSpec, itemMeasureSpec);
                    selectedViewMeasuredHeight = view.getMeasuredHeight();
                    // Example: 600 available with a 120-high selected item leaves 480 for the
                    // other items.
                    availableHeight = specHeightSize - selectedViewMeasuredHeight;
                }

                int exceptSelectedChildrenHeight = measureChildrenHeight(view, widthMeasureSpec, availableHeight, visibleChildCount - 1);
                totalMeasuredHeight = exceptSelectedChildrenHeight + selectedViewMeasuredHeight;
            } else {
                totalMeasuredHeight = measureChildrenHeight(null, widthMeasureSpec, specHeightSize, visibleChildCount);
            }
        } else {
            int childrenHeight2 = measureChildrenHeight(null, widthMeasureSpec, specHeightSize, visibleChildCount);
            totalMeasuredHeight = childrenHeight2 + selectedViewMeasuredHeight;
        }

        // Width always takes the spec size. Height is the sum of the child heights, resolved
        // against the parent spec.
        setMeasuredDimension(View.resolveSizeAndState(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec, 0), View.resolveSizeAndState(totalMeasuredHeight, heightMeasureSpec, 0));
    }

    /**
     * 菜单项的最小高度，-1表示未设置
     */
    public int getItemMinimumHeight() {
        return itemMinimumHeight;
    }

    /**
     * 设置最小高度
     */
    public void setItemMinimumHeight(final int itemMinimumHeight) {
        if (this.itemMinimumHeight != itemMinimumHeight) {
            this.itemMinimumHeight = itemMinimumHeight;
            // A value of -1 makes getItemMeasureSpec use the parent width instead. Any change
            // triggers a new measure pass.
            requestLayout();
        }
    }
}
