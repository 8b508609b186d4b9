/*
 * Popup attached to the search box that shows recent search keywords as tags. Tapping a tag posts
 * a TaskRunner built with this popup, 10 and the keyword, then closes the popup. Long-pressing a
 * tag removes that keyword from Launcher.searchHistory and reloads the tags from the history. The
 * action button clears the whole history and removes all tags.
 */
package com.alvaza.browser.search.view;

import android.content.Context;
import android.view.View;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.search.widget.SearchBoxLayout;
import com.alvaza.browser.taglayout.TagLayout;
import com.alvaza.browser.taglayout.TagView;
import com.dahai.browser.R;

import java.util.List;

import app.core.TaskRunner;

public class SearchSuggestWordAttachPopupView extends AttachPopupView {
	public SearchBoxLayout searchBox;
	public TagLayout tagLayout;
	public List<String> keywords;
	public int layoutId = 0;

	public SearchSuggestWordAttachPopupView (Context context) {
		super (context);
		addInnerContent ();

	}

	@Override
	public int getImplLayoutId () {
		return layoutId == 0 ? R.layout.se_sug_word_popup_view : layoutId;
	}

	@Override
	public final void onCreate () {
		super.onCreate ();
		tagLayout = findViewById (R.id.search_keys_wg);
		tagLayout.setTagClickListener (
					new TagView.TagClickListener () {
						@Override
						public void onTagClick (String key) {
							// Posted rather than run directly, so it runs later from the view's
							// message queue, after dismiss has been called.
							post (new TaskRunner (SearchSuggestWordAttachPopupView.this, 10, key));
							dismiss ();
						}
					}
				);
		tagLayout.setTagLongClickListener (
					new TagView.TagLongClickListener () {
						@Override
						public void onTagLongClick (String key) {
							Launcher.searchHistory.removeOne (key);
							keywords = Launcher.searchHistory.getSearchKeys ();
							// Reloaded from the history, not edited in place, so the shown tags
							// match what remains stored.
							tagLayout.setTags (keywords);
						}
					}
				);
		tagLayout.setActionButtonOnClickListener (
					new OnClickListener () {
						@Override
						public void onClick (View v) {
							Launcher.searchHistory.removeAll ();
							tagLayout.removeAllTags ();
						}
					}
				);
	}

	@Override
	public int getMaxWidth () {
		if (popupInfo == null) return 0;
		// A non-zero offsetX sets the width limit instead of the default maximum; with no
		// popupInfo the limit is 0.
		return popupInfo.offsetX == 0 ? super.getMaxWidth () : popupInfo.offsetX;
	}
}
