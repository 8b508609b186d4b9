/*
 * Centered popup that shows the search engines in an eight-column grid, lets them be reordered by
 * long-press drag, and offers edit, delete, open and set-default actions from a small menu
 * attached to the pressed item. Each change to the engine list is written back through
 * LauncherFlags.saveList under Launcher.searchEnginesKey, and the adapter is notified so the grid
 * redraws. onCreate wires the add and reset buttons, the adapter and the touch helper, so it must
 * run before any call that touches adapter or recyclerView. The popup, its adapter and the drag
 * callback all share the searchEngines list and Launcher.currentSearchEngine.
 */
package com.alvaza.browser.search.view;

import app.activity.DownloadActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ToastUtils;
import app.files.NetworkUtils;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.impl.AttachListPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.popup.PopupInfo;
import app.popup.anim.ConfirmListener;
import app.popup.anim.SelectListener;
import app.popup.anim.PopupAnimation;
import app.search3.SearchEngine;
import search.LoadRequest;

/**
 * Items are stored as T, but each use casts them to SearchEngine, so the list must only hold
 * SearchEngine objects.
 */
public class SearchEnginePopupView <T > extends CenterPopupView {
	public static final int DEFAULT_STYLE = 0;

	/**
	 * Called by SearchEngineItemClickListener with the tapped position and -1; nothing in this
	 * class assigns it, so the owner must set it before an icon is tapped.
	 */
	public SelectListener itemSelectListener;

	public RecyclerView recyclerView;
	public SearchEngineAdapter adapter;
	/**
	 * Toggles the tapped engine's checked flag, except that the current engine always ends up
	 * checked: the current engine gives true whatever it was before, while another engine that was
	 * checked gives false. The row is then redrawn and the list saved.
	 */
	public SelectListener popupSelectListener = new SelectListener () {
		@Override
		public final void onSelect (int searchEngineIndex, int ignored) {
			SearchEngine searchEngine = (SearchEngine) searchEngines.get (searchEngineIndex);
			searchEngine.checked = Launcher.currentSearchEngine.equals (searchEngine) || ! searchEngine.checked;
			adapter.notifyItemChanged (searchEngineIndex);
			LauncherFlags.saveList (DownloadActivity.prefs, searchEngines, Launcher.searchEnginesKey);
		}
	};
	/**
	 * Shared by the adapter, the drag callback and the menu actions; indexes into it are the
	 * adapter positions.
	 */
	public CopyOnWriteArrayList<T> searchEngines = new CopyOnWriteArrayList<> ();
	/**
	 * A long press starts a drag, and that same selection change also opens the item's action
	 * menu, which an actual move then closes in onMove.
	 */
	public ItemTouchHelper itemTouchHelper = new ItemTouchHelper (new ItemTouchHelper.Callback () {
		@Override
		public boolean isLongPressDragEnabled () {
			return true;
		}

		@Override
		public void onSelectedChanged (RecyclerView.ViewHolder viewHolder, int actionState) {
			// Any non-idle state, such as a drag starting, highlights the row and calls vibrate2
			// with 20.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
				viewHolder.itemView.setBackgroundColor (Launcher.instance.getColor (R.color.gray_200));
				ToastUtils.vibrate2 (20);
			}
			super.onSelectedChanged (viewHolder, actionState);
			// When the drag ends, the helper reports the idle state with a null holder, so no menu
			// is built then.
			if (viewHolder == null) return;
			View contentView = viewHolder.itemView;
			// The tag is the adapter position stored in onBindViewHolder; it selects the engine
			// that the menu acts on.
			int position = (int) viewHolder.itemView.getTag ();

			// Flags stay off while the menu is up; SearchEnginePopupDismissListener turns them
			// back on when the menu is dismissed.
			Launcher.instance.getFlags().setAllFlags (false);
			// Entries are string resource ids, and the select listener switches on the id it
			// receives as which, not on the index.
			List<Integer> items_a = new ArrayList<> ();
			items_a.add (R.string.edit);
			items_a.add (R.string.delete);
			items_a.add (R.string.open_main_page);
			items_a.add (R.string.set_default);
			Integer[] items = new Integer[items_a.size ()];
			items_a.toArray (items);
			int[] icons = {

			};

			SelectListener listener1 = new SelectListener () {
				@Override
				public final void onSelect (int index, int which) {
					// Looked up on each selection from the position captured when the menu opened.
					SearchEngine searchEngine = (SearchEngine) searchEngines.get (position);
					switch (which) {
						case R.string.edit: showEditDialog (searchEngine); break;
						// Closes both the menu and this popup, then either launches the app the
						// engine points to or loads a request built from the engine.
						case R.string.open_main_page:
							attachPopup.dismiss ();
							dismiss ();
							if (searchEngine.isApp ())
								ToastUtils.launchApp (searchEngine.activityInfo);
							else {
								LoadRequest searchEngineUrl = NetworkUtils.buildRequest (searchEngine);
								Launcher.instance.loadRequest (searchEngineUrl);
							}
							break;
						// Deletion asks for confirmation first; the title is built by n_2.v from
						// the del_se_confirm string and the engine title.
						case R.string.delete:
							String title      = androidx.activity.n_2.v (Launcher.instance.getString (R.string.del_se_confirm), searchEngine.title);
							String cancel     = Launcher.instance.getString (R.string.cancel);
							String confirm    = Launcher.instance.getString (R.string.confirm_btn);
							ConfirmListener confirmListener = new ConfirmListener () {
								@Override
								public void onConfirm () {
									attachPopup.dismiss ();
									if (searchEngine != null) {
										// Found again by equality instead of the captured
										// position; -1 means the engine is not in the list, so
										// nothing is removed or saved.
										int removedIndex = searchEngines.indexOf (searchEngine);
										if (removedIndex != -1) {
											adapter.outer.searchEngines.remove (removedIndex);
											adapter.notifyItemRemoved (removedIndex);
											// Every position after the removed one shifts down by
											// one, so rebinding from there refreshes the stored
											// position tags and click listeners.
											adapter.notifyItemRangeChanged (removedIndex, adapter.outer.searchEngines.size ());
											// never leave the list empty: fall back to the default engines
											if (searchEngines.size () == 0) {
												adapter.outer.searchEngines.addAll (Launcher.defaultSearchEngines);
												adapter.notifyDataSetChanged ();
											}
											LauncherFlags.saveList (DownloadActivity.prefs, searchEngines, Launcher.searchEnginesKey);
										}
									}
									// Deleting the current engine makes the first remaining entry
									// current and redraws row 0 so it shows as current; if no
									// entry remains, SearchEngine.defaultEngine() is used.
									if (searchEngine.equals (Launcher.currentSearchEngine)) {
										SearchEngine newCurrent;
										if (searchEngines.size () > 0) {
											newCurrent = (SearchEngine) searchEngines.get (0);
											adapter.notifyItemChanged (0);
										} else {
											newCurrent = SearchEngine.defaultEngine ();
										}
										Launcher.currentSearchEngine = newCurrent;
										Launcher.setSearchEngine (newCurrent, "currentSE", true);
									}
								}
							};
							// The confirm dialog has no cancel callback but keeps its cancel
							// button, passes touches through and has popupPosition set to
							// NoAnimation.
							ConfirmPopupView confirmPopupView = new ConfirmPopupView (Launcher.instance, DEFAULT_STYLE);
							confirmPopupView.setTitleContent ("", title, null);
							confirmPopupView.cancelText    = cancel;
							confirmPopupView.confirmText   = confirm;
							confirmPopupView.cancelListener  = null;
							confirmPopupView.confirmListener = confirmListener;
							confirmPopupView.hideCancel = false;
							confirmPopupView.popupInfo   = new PopupInfo ();
							confirmPopupView.popupInfo.isTouchThrough     = true;
							confirmPopupView.popupInfo.autoOpenSoftInput = true;
							confirmPopupView.popupInfo.popupPosition = PopupAnimation.NoAnimation;
							confirmPopupView.show ();
							break;
						case R.string.set_default: setDefaultSE (searchEngine); break;
					}
				}
			};
			// The menu is anchored to the long-pressed item view and has no shadow;
			// SearchEnginePopupDismissListener restores the launcher flags when it closes.
			PopupInfo popupInfo = new PopupInfo ();
			popupInfo.hasShadowBg  = false;
			popupInfo.targetView    = contentView;
			popupInfo.isTouchThrough = true;
			popupInfo.popupPosition = PopupAnimation.NoAnimation;
			popupInfo.animator = new SearchEnginePopupDismissListener ();
			AttachListPopupView onSelectListener = new AttachListPopupView (Launcher.instance, R.layout.list_popup_attach_impl, R.layout.list_popup_adapter_text);
			onSelectListener.items = items;
			onSelectListener.icons = icons;
			onSelectListener.gravity = Gravity.CENTER;
			onSelectListener.selectListener = listener1;
			onSelectListener.checkedPosition  = -1;
			onSelectListener.selectable       = true;
			onSelectListener.iconClickCallback = null;
			onSelectListener.popupInfo   = popupInfo;
			// Kept in a field so that onMove and the menu actions can dismiss it.
			attachPopup = onSelectListener;
			attachPopup.show ();
		}

		@Override
		public int getMovementFlags (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first
			// or grids would lose left and right moves; any other layout gets no moves. Swipe
			// flags are always 0, which is why onSwiped does nothing.
			int layoutManager;
			if (recyclerView.getLayoutManager () instanceof GridLayoutManager)
				layoutManager = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			else if (recyclerView.getLayoutManager () instanceof LinearLayoutManager)
				layoutManager = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			else
				layoutManager = 0;
			int swipeFlags = 0;
			return makeMovementFlags (layoutManager, swipeFlags);
		}

		@Override
		public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public final void clearView (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView (recyclerView, viewHolder);
			// When the drag ends, the highlight is cleared and the whole grid rebinds, so each
			// row's position tag and click listener match its new place.
			viewHolder.itemView.setBackgroundColor (Color.TRANSPARENT);
			adapter.notifyDataSetChanged ();
		}
		@Override
		public final boolean onMove (RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
			// The item moves by adjacent swaps so the ones between shift by one; for example,
			// moving from 1 to 3 runs swap(1,2) and then swap(2,3), which turns A B C D into A C D
			// B.
			int fromPosition = from.getBindingAdapterPosition ();
			int toPosition = to.getBindingAdapterPosition ();
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++ ) {
					Collections.swap (searchEngines, i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i-- ) {
					Collections.swap (searchEngines, i, i - 1);
				}
			}
			// Saved on every step of the drag, not only when the drag ends.
			LauncherFlags.saveList (DownloadActivity.prefs, searchEngines, Launcher.searchEnginesKey);
			adapter.notifyItemMoved (fromPosition, toPosition);
			// A real move closes the action menu that the long press opened, since that menu holds
			// the item's old position.
			if (attachPopup != null && attachPopup.isShow ()) attachPopup.dismiss ();
			return true;
		}
	});
	public AttachListPopupView attachPopup;

	/**
	 * Sets the popup and item layouts before addInnerContent; the adapter inflates each item from
	 * bindItemLayoutId.
	 */
	public SearchEnginePopupView (Context context) {
		super (context);
		bindLayoutId = R.layout.se_popup_view;
		bindItemLayoutId = R.layout.se_item_rv;
		addInnerContent ();
	}

	@Override
	public int getImplLayoutId () {
		// Falls back to se_popup_view only when bindLayoutId is 0.
		return bindLayoutId == 0 ? R.layout.se_popup_view : bindLayoutId;
	}

	@Override
	public int getMaxWidth () {
		// A non-zero popupInfo.offsetX replaces the default maximum width; with no popupInfo the
		// maximum is 0.
		if (popupInfo == null) return 0;
		return popupInfo.offsetX == 0 ? super.getMaxWidth () : popupInfo.offsetX;
	}

	/**
	 * Opens the edit dialog for an engine, or with null for a new one, as the add button does.
	 * Confirm calls trySave with a callback that adds the dialog's engine, and the dialog is
	 * dismissed only when trySave returns true. While the dialog shows,
	 * SearchEnginePopupVisibilityListener keeps the launcher flags off.
	 */
	public final void showEditDialog (SearchEngine searchEngine) {
		PopupInfo popupInfo = new PopupInfo ();
		popupInfo.hasShadowBg = false;
		popupInfo.animator = new SearchEnginePopupVisibilityListener ();
		SEConfirmPopupView view = new SEConfirmPopupView (Launcher.instance, searchEngine);
		view.popupInfo = popupInfo;
		ConfirmListener confirmListener = new ConfirmListener () {
			@Override
			public void onConfirm () {
				SEConfirmPopupView currentView = view;
				if (currentView.trySave (() -> addEngine (currentView.engine))) {
					view.dismiss ();
				}
			}
		};
		view.cancelListener = null;
		view.confirmListener = confirmListener;
		view.show ();
	}

	/**
	 * Indexes engines by url in list order; a later engine with the same url replaces the earlier
	 * value but keeps its slot. When n_2.F(iterable) is true, an immutable empty map is returned
	 * instead.
	 */
	public static Map<String, SearchEngine> toMapByKey (List<SearchEngine> iterable) {
		if (androidx.activity.n_2.F (iterable)) return Collections.emptyMap ();
		Map<String, SearchEngine> searchEngineMap = new LinkedHashMap<> ();
		for (SearchEngine searchEngine : iterable)
			searchEngineMap.put (searchEngine.url, searchEngine);
		return searchEngineMap;
	}

	/**
	 * An engine not in the list by equals is appended at the end; one already present is not added
	 * again, and only its row is redrawn. The list is saved in both cases, and a null engine is
	 * ignored.
	 */
	public final void addEngine (SearchEngine searchEngine) {
		if (searchEngine == null) return;
		int position = searchEngines.indexOf (searchEngine);
		if (position == -1) {
			int lastIndex = adapter.outer.searchEngines.size ();
			adapter.outer.searchEngines.add (searchEngine);
			adapter.notifyItemInserted (lastIndex);
		} else {
			adapter.notifyItemChanged (position);
		}
		LauncherFlags.saveList (DownloadActivity.prefs, searchEngines, Launcher.searchEnginesKey);
	}

	@Override
	public final void onCreate () {
		super.onCreate ();
		Button add   = findViewById (R.id.se_add);
		add.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				showEditDialog (null);
			}
		});
		Button reset = findViewById (R.id.se_reset);
		reset.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// Reset only appends default engines whose url is missing from the list, so
				// engines already present keep their place and data.
				Map<String, SearchEngine> rawEngines = toMapByKey ((List<SearchEngine>) searchEngines);
				Map<String, SearchEngine> originEngines = toMapByKey (Launcher.defaultSearchEngines);
				for (Map.Entry<String, SearchEngine> entry : originEngines.entrySet ()) {
					String key = entry.getKey ();
					SearchEngine searchEngine = entry.getValue ();
					if (! rawEngines.containsKey (key)) {
						addEngine (searchEngine);
					}
				}
			}
		});
		recyclerView = findViewById (R.id.rv);
		// Eight columns; as a GridLayoutManager it also gives the drag helper all four move
		// directions.
		recyclerView.setLayoutManager (new GridLayoutManager (Launcher.instance, 8));
		adapter = new SearchEngineAdapter (Launcher.instance);
		recyclerView.setAdapter (adapter);
		// Attaching the helper enables long-press drag and the per-item menu.
		itemTouchHelper.attachToRecyclerView (recyclerView);
	}

	/**
	 * Every row is rebound because the bold border depends on Launcher.currentSearchEngine.
	 */
	public void setDefaultSE (SearchEngine engine) {
		Launcher.setSearchEngine (engine, "currentSE", true);
		adapter.notifyDataSetChanged ();
	}

	public final class SearchEngineAdapter extends RecyclerView.Adapter {
		public Context context;
		// raw reference to the enclosing popup, used by the item click listener
		final SearchEnginePopupView outer = SearchEnginePopupView.this;

		public SearchEngineAdapter (Launcher context) {this.context = context;}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from (context);
			View view = inflater.inflate (bindItemLayoutId, null);
			SearchEngineViewHolder viewHolder = new SearchEngineViewHolder (view);
			return viewHolder;
		}

		@Override
		public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
			SearchEngineViewHolder viewHolder = (SearchEngineViewHolder) holder;
			SearchEngine searchEngine = (SearchEngine) searchEngines.get (position);
			String searchEngineTitle = searchEngine.title;
			Drawable drawable = SearchEngine.getIcon (searchEngine.url);
			// Border priority: the current engine gets a bold border, then checked engines a
			// normal one; unchecked app engines show the se_app_green_dot background and unchecked
			// web engines none. App engines use the se_app_ variants of each border.
			if (searchEngine.equals (Launcher.currentSearchEngine)) {
				viewHolder.iconView.setBackgroundResource (searchEngine.isApp () ? R.drawable.se_app_border_bold : R.drawable.tab_item_border_bold);
			} else if (searchEngine.checked) {
				viewHolder.iconView.setBackgroundResource (searchEngine.isApp () ? R.drawable.se_app_border : R.drawable.tab_item_border);
			} else {
				if (searchEngine.isApp ()) {
					viewHolder.iconView.setBackgroundResource (R.drawable.se_app_green_dot);
				} else {
					viewHolder.iconView.setBackground (null);
				}
			}
			viewHolder.titleView.setText (searchEngineTitle);
			viewHolder.iconView.setImageDrawable (drawable);
			// The position is stored both in the tag, for the drag callback's menu, and in a new
			// click listener. Both must be refreshed by rebinding after items move or are removed,
			// which clearView and the delete action do.
			viewHolder.itemView.setTag (position);
			viewHolder.iconView.setOnClickListener (new SearchEngineItemClickListener (this, position));
		}

		@Override
		public final int getItemCount () {
			return searchEngines.size ();
		}

		public final class SearchEngineViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;
			public ImageView iconView;

			public SearchEngineViewHolder (View itemView) {
				super (itemView);
				titleView = itemView.findViewById (R.id.se_title_item);
				iconView = itemView.findViewById (R.id.se_icon_item);
			}
		}
	}
}
