/*
 * Deletes one marked-ad site when its row's button is tapped. The URL is removed from the shared
 * store under the store's lock, and then from the adapter's list.
 */
package com.alvaza.browser.adblock;

import common.MarkedAdStore;

import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {

    public final MarkAdManagePopupView.BlockedListAdapter adapter;
    public final String url;

    public DeleteClickListener(MarkAdManagePopupView.BlockedListAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(final View view) {
        MarkedAdStore store = adapter.getPopupView().markAdStore;
        if (store != null) {
            String urlStr = this.url;
            synchronized (store) {
                // The store is told about the change only when the URL was actually present, so a
                // second tap on the same row does not trigger it again.
                if (store.sites.remove(urlStr)) {
                    store.onSitesChanged();
                }
            }
        }

        // The row is found by its URL at click time, so rows removed earlier cannot shift this
        // delete onto another item; if the URL is already gone, nothing changes.
        int adIndex = adapter.items.indexOf(url);
        if (adIndex >= 0) {
            adapter.items.remove(adIndex);
            adapter.notifyItemRemoved(adIndex);
            adapter.getPopupView().updateTitle();
        }
    }
}
