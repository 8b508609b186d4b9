/*
 * Switches the pager to this listener's tab and, when that tab is already showing, also resets the
 * container's scroll.
 */
package app.allapps.menu;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

/**
 * Listener for tab button clicks; clicking the current tab again resets its scroll.
 */
public final class TabClickListener implements View.OnClickListener {

    public final AllAppsContainerView container;
    public final ViewPager pager;
    public final int position;

    public TabClickListener(AllAppsContainerView container, ViewPager pager, int position) {
        this.container = container;
        this.pager = pager;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Read before setCurrentItem, because afterwards the two always match. On tab 1, tapping
        // tab 1 resets the scroll, while tapping tab 2 only switches.
        boolean needResetScroll = pager.getCurrentItem() == position;
        pager.setCurrentItem(position);
        if (needResetScroll) container.resetScroll();
    }
}
