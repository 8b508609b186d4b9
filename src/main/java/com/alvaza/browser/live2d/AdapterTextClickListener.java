/*
 * Routes a click to one of two static handlers by mode. Mode 0 is a delete click on the carousel
 * adapter for a ModelItem, and any other value is a text-view click on Live2dMainActivity. target
 * and extra are cast on each click, so their types must match the mode.
 */
package com.alvaza.browser.live2d;

import android.view.View;
import android.widget.TextView;

public final class AdapterTextClickListener
implements View.OnClickListener {
	
	
	public final int mode;
	public final Object target;
	public final Object extra;
	
	public AdapterTextClickListener(Object target, int mode, Object extra) {
		
		this.mode = mode;
		this.target = target;
		this.extra = extra;
	}
	
	
	@Override
	public final void onClick(View view) {
		
		switch (mode) {
			case 0:
			Live2dCarouselPopupView.Adapter.onDeleteClick((Live2dCarouselPopupView.Adapter)target, (Live2dModelSelectorPopupView.ModelItem)extra, view);
			break;
			default:
			Live2dMainActivity.onTextViewClick((Live2dMainActivity)target, (TextView)extra, view);
		}
	}
	
}
