/*
 * Handles a tap on a whitelist row's delete button: it drops the site from Launcher.adWhiteList,
 * then from the popup's shown sites list, and tells the adapter which row went away.
 */
package com.alvaza.browser.adblock.whitelist;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

public final class RemoveClickListener implements View.OnClickListener {


    public RemoveClickListener(WhiteListAttachPopupView.WhiteListAdapter adapter, String site, int position) {
        this.adapter = adapter;
        this.site=site;
        this.position=position;
    }

    public final WhiteListAttachPopupView.WhiteListAdapter adapter;
    public final String site;
    public final int position;

    @Override
    public final void onClick(View view) {
        Launcher.adWhiteList.removeOne(site);
        // the bound position may be stale after earlier removals, so use the current index
        int index = adapter.outer.sites.indexOf(site);
        // The index is read before this removal; the cast picks remove(Object), so the first entry
        // equal to site goes, the same one indexOf found.
        adapter.outer.sites.remove((Object) site);
        if (index >= 0) {
            adapter.outer.adapter.notifyItemRemoved(index);
        }
    }
}
