/*
 * Navigation rail item view that supplies its layout and margin resources to BarItemView. When it
 * is measured with an unspecified height, it stretches to at least the height carried in the spec.
 */
package navigation;

import android.content.Context;
import android.view.View;

import com.dahai.browser.R;

import navbar.BarItemView;

/**
 * 导航栏按钮样式
 * {@link BarItemView}
 */
public final class RailItemView extends BarItemView {

    public RailItemView(final Context context) {
        super(context);
    }

    @Override
    public final int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }


    @Override
    public final int getItemDefaultMarginResId() {
        return R.dimen.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // RailView passes UNSPECIFIED specs whose size is the target item height, so an item
        // measured at 40 with spec size 80 ends up 80 high. In this mode resolveSizeAndState
        // returns that size unchanged.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            final int parentAvailableHeight = MeasureSpec.getSize(heightMeasureSpec);
            final int heightToMeasure = Math.max(getMeasuredHeight(), parentAvailableHeight);
            setMeasuredDimension(getMeasuredWidthAndState(), View.resolveSizeAndState(heightToMeasure, heightMeasureSpec, 0));
        }
    }
}
