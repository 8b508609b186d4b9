/*
 * Pages the bookmark list while scrolling: near the end it asks the container for the next page,
 * near the start for the previous one.
 */
package app.allapps.menu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class ScrollLoadListener extends RecyclerView.OnScrollListener {
    private final AllAppsContainerView container;

    public ScrollLoadListener(AllAppsContainerView c) {
        this.container = c;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        // isLoadingPage blocks new requests while a page load is running.
        if (container.bookmarkAdapter == null || container.isLoadingPage) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
        int last = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        int itemCount = container.bookmarkAdapter.getItemCount();
        if (itemCount <= 0) {
            return;
        }
        // With 100 items, a last visible position of 90 or more loads the next page; this check
        // wins over the previous-page check.
        if (last >= itemCount - 10) {
            AllAppsContainerView.loadNextPage(container, layoutManager);
            return;
        }
        // Within the first eleven rows (positions 0 to 10) the previous page is loaded.
        if (first <= 10) {
            AllAppsContainerView.loadPreviousPage(container, layoutManager);
        }
    }
}
