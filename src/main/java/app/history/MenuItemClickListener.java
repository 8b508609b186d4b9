package app.history;

import android.view.MenuItem;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final ErrorTask owner;

    public MenuItemClickListener(ErrorTask task) {
        owner = task;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ErrorTask.handleMenuItem(owner, menuItem.getItemId());
        // Returning true marks every item id as handled, so no further click handling runs.
        return true;
    }

}
