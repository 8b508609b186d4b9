/*
 * Click handler that closes the tab at the position captured when the row was bound, then
 * refreshes the whole list so later rows rebind with shifted positions.
 */
package app.tabs.ui;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class CloseTabClickListener implements View.OnClickListener {
    public final TabListAdapter adapter;
    public final int position;

    public CloseTabClickListener(TabListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Launcher.closeTab(position);
        adapter.notifyDataSetChanged();
    }
}
