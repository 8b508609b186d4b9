/*
 * Handles a tap on a blacklist row: a listener built as persistent drops the domain from the
 * shared sniff blacklist and from the adapter's list, then animates the row away.
 */
package app.sniff;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.sniff.SniffBlackListPopupView;

public final class BlackListRemoveListener implements View.OnClickListener {
    public final SniffBlackListPopupView.BlackListAdapter adapter;
    public final boolean persistent;
    public final String domain;
    public final int position;

    @Override
    public final void onClick(View v) {
        SniffBlackListPopupView.BlackListAdapter adapter = this.adapter;
        boolean persistent = this.persistent;
        String key = this.domain;
        // The index is looked up before the item is removed, since indexOf can no longer find it
        // afterwards; a non-persistent listener ignores the click.
        int pos = adapter.owner.items.indexOf(key);
        if (persistent) {
            // removeOne also drops any other entry that occurs inside this domain.
            Launcher.sniffBlackList.removeOne(key);
            adapter.owner.items.remove(key);
            adapter.notifyItemRemoved(pos);
        }
    }

    public BlackListRemoveListener(SniffBlackListPopupView.BlackListAdapter adapter, boolean persistent,
                                   String domain, int position) {
        this.adapter = adapter;
        this.persistent = persistent;
        this.domain = domain;
        this.position = position;
    }
}
