/*
 * Popup attached to the search box that lists suggested URLs vertically. onCreate builds the list
 * and adapter from urls, sends clicks to a SearchSuggestClickListener bound to this popup, and
 * scrolls to the last entry. Touches that land on a registered pass-through view are not consumed,
 * so the views beneath the popup still receive them.
 */
package com.alvaza.browser.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import suggest.SearchSuggestAdapter;

import app.search4.SearchSuggestClickListener;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.dahai.browser.R;

import java.util.ArrayList;

public class SearchSuggestUrlAttachPopupView <T> extends AttachPopupView {
	public ArrayList urls = new ArrayList ();
	public RecyclerView urlRecyclerView;
	public SearchBoxLayout searchBox;
	public SearchSuggestAdapter adapter;
	public int layoutId = 0;
	/** Views (for a popup, its content) over which touches go on to what lies below this popup. */
	public ArrayList<View> passTouchViews = new ArrayList<> ();

	public SearchSuggestUrlAttachPopupView (Context context) {
		super (context);
		addInnerContent ();
	}

	@Override
	public int getImplLayoutId () {
		return layoutId == 0 ? R.layout.se_sug_url_popup_view : layoutId;
	}

	@Override
	public final void onCreate () {
		super.onCreate ();
		// If onCreate runs again, the existing adapter and list are kept, so they are built only
		// once.
		if (adapter != null) {
			return;
		}
		urlRecyclerView = findViewById (R.id.sug_url_rv);
		urlRecyclerView.setLayoutManager (new LinearLayoutManager (getContext (), LinearLayoutManager.VERTICAL, false));
		adapter = new SearchSuggestAdapter (urls);
		adapter.clickListener = new SearchSuggestClickListener (this);
		urlRecyclerView.setAdapter (adapter);
		int position = 0;
		// Scrolls to the last suggestion; for example, 5 urls give position 4, and an empty list
		// gives 0.
		position = urls.size () > 0 ? urls.size () - 1 : position;
		urlRecyclerView.scrollToPosition(position);
	}

	@Override
	public int getMaxWidth () {
		if (popupInfo == null) return 0;
		return popupInfo.offsetX == 0 ? super.getMaxWidth () : popupInfo.offsetX;
	}

	public void clearCanPassTouchArea () {
		passTouchViews.clear ();
	}

	public void addCanPassTouchArea (View view) {
		if (view != null) {
			// For a popup, only its content view is stored, so touches pass through just the
			// visible content area and not the whole popup root.
			passTouchViews.add (view instanceof BasePopupView ? ((BasePopupView) view).getPopupContentView () : view);
		}
	}

	/** A touch over a pass-through view is not taken, so the view below gets it; any other
	 * touch outside the content counts as outside. */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		for (View view : passTouchViews) {
			int[] at = new int[2];
			if (view != null && view.isShown ()) {
				view.getLocationOnScreen (at);
				// The rectangle is built from the view's position and size on screen and tested
				// against raw screen coordinates, so both use the same frame.
				if (new Rect (at[0], at[1], at[0] + view.getWidth (), at[1] + view.getHeight ()).contains ((int) event.getRawX (), (int) event.getRawY ())) {
					return false;
				}
			}
		}
		return super.onTouchEvent (event);
	}
}
