/*
 * Loads one page of bookmarks on the calling thread. It then swaps that page into the container on
 * the main thread, rebuilds the list and restores a scroll position, so paging can keep the user's
 * place. It ends the paging cycle by clearing isLoadingPage.
 */
package app.allapps.menu;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import java.util.ArrayList;
import java.util.List;

import app.files.ThreadUtils;

public final class ScrollToPositionTask implements Runnable {
    private final LinearLayoutManager layoutManager;
    /**
     * pos is the adapter row to scroll to after the swap, and position is the page number to load.
     */
    private final int pos;
    private final int offset;
    private final int position;
    private final AllAppsContainerView container;

    public ScrollToPositionTask(AllAppsContainerView c, int p, LinearLayoutManager lm, int pp, int off) {
        this.container = c;
        this.position = p;
        this.layoutManager = lm;
        this.pos = pp;
        this.offset = off;
    }

    public final void run() {

        // loadPage runs on the thread that runs this task; its result is copied so the main thread
        // gets its own list.
        final List newData = container.loadPage(this.position);
        final ArrayList dataCopy = new ArrayList();
        dataCopy.addAll(newData);
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                container.pageBookmarks.clear();
                container.pageBookmarks.addAll(dataCopy);
                container.bookmarkPage = position;
                container.rebuildDisplayList();
                container.updateListState();
                if (layoutManager != null && container.bookmarkAdapter != null) {
                    // The target row is clamped into [0, itemCount - 1]; with 40 items, pos 55
                    // scrolls to 39 and pos -3 to 0.
                    int maxPosition = Math.max(0, container.bookmarkAdapter.getItemCount() - 1);
                    int target = pos;
                    if (target < 0) {
                        target = 0;
                    }
                    if (target > maxPosition) {
                        target = maxPosition;
                    }
                    layoutManager.scrollToPositionWithOffset(target, offset);
                }
                // Cleared last, even when no scroll happens, so ScrollLoadListener can request
                // further pages.
                container.isLoadingPage = false;

            }
        });
    }
}
