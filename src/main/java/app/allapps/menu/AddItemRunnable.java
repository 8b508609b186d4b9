/*
 * Puts a new history entry at the front of the panel's history list and redraws the list through
 * the adapter, if one is attached.
 */
package app.allapps.menu;

public final class AddItemRunnable implements Runnable {
    public final com.alvaza.browser.launcher3.allapps.AllAppsContainerView allAppsView;
    public final app.bookmark.data.History newItem;

    public AddItemRunnable(com.alvaza.browser.launcher3.allapps.AllAppsContainerView view, app.bookmark.data.History item) {
        this.allAppsView = view;
        this.newItem = item;
    }

    @Override
    public final void run() {
        com.alvaza.browser.launcher3.allapps.AllAppsContainerView item  = this.allAppsView;
        // Index 0 puts the added entry ahead of every existing one.
        item.historyItems.add(0, newItem);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = item.historyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
