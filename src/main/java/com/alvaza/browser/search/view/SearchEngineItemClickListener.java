/*
 * Click handler for an engine icon: it reports its bound position and -1 to the popup's item
 * listener, then dismisses the popup when popupInfo.autoOpenSoftInput is set.
 */
package com.alvaza.browser.search.view;

import android.view.View;

public final class SearchEngineItemClickListener implements View.OnClickListener {
	public final SearchEnginePopupView.SearchEngineAdapter adapter;
	public final int position;

	public SearchEngineItemClickListener (SearchEnginePopupView.SearchEngineAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick (View v) {
		adapter.outer.itemSelectListener.onSelect (position, - 1);
		if (adapter.outer.popupInfo.autoOpenSoftInput) adapter.outer.dismiss ();
	}
}
