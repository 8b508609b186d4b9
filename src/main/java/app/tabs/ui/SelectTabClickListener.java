/*
 * Click handler on a tab preview that makes that tab current, notifies the Launcher and refreshes
 * the list so the border moves to the new tab.
 */
package app.tabs.ui;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class SelectTabClickListener implements View.OnClickListener {
    public final TabListAdapter adapter;
    public final int position;

    public SelectTabClickListener(TabListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int index = position;
        // Only the selection holds the Launcher class lock; onTabSelected runs after the lock is
        // released.
        synchronized (Launcher.class) {
            Launcher.selectTab(index, true);
        }
        Launcher.onTabSelected();
        adapter.notifyDataSetChanged();
    }
}
