/*
 * Click handler for an attach-popup row: it passes its stored position, with -1 as the second
 * argument, to the enclosing popup's selection listener.
 */
package com.alvaza.browser.search.view;

import android.view.View;

public final class AttachItemClickListener implements View.OnClickListener {
	public final SearchEngineAttachPopupView.SearchEngineAdapter adapter;
	public final int position;

	public AttachItemClickListener (SearchEngineAttachPopupView.SearchEngineAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick (View v) {
		adapter.outer.selectListener.onSelect (position, - 1);
	}
}
