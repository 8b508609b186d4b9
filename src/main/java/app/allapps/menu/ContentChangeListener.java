/*
 * Reloads the container's list whenever the pager content changes. The reload is skipped while the
 * adapter of the tab at index 2 has a selected item.
 */
package app.allapps.menu;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.alvaza.browser.launcher3.allapps.AllAppsPagerAdapter;

/**
 * Reloads the list when the third tab has no selected item.
 */
public final class ContentChangeListener implements AllAppsPagerAdapter.ContentListener {

    public final AllAppsContainerView container;

    public ContentChangeListener(AllAppsContainerView container) {
        this.container = container;
    }

    @Override
    public void onContentChanged() {
        if (container.tabs[2].adapter.selected == null) {
            container.reloadList(false);
        }
    }
}
