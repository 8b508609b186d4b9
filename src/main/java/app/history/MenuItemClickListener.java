/*
 * Forwards each menu item click's id, with the stored owner, to FaviconTarget.handleMenuItem, and
 * returns true so the click counts as handled.
 */
package app.history;

import android.view.MenuItem;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final FaviconTarget owner;

    public MenuItemClickListener(FaviconTarget task) {
        owner = task;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FaviconTarget.handleMenuItem(owner, menuItem.getItemId());
        return true;
    }

}
