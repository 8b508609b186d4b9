/*
 * Creates and binds the header rows of the widgets picker list. createViewHolder inflates a
 * WidgetsListHeader row and gives it a background from the provider. bindViewHolder fills that
 * header from a SearchHeaderItem and expands it when the item is pinned. It also picks a list
 * drawable state from whether the row is first, last or pinned. Finally it installs an
 * expand-change listener built from this adapter and the item.
 */
package com.android.launcher3.widget.picker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.launcher.callback.LauncherCallbacks;
import app.recycler.ItemBinder;
import app.content.SearchHeaderItem;

import com.dahai.browser.R;

import widgets.WidgetsItemSource;
import widgets.HeaderBackgroundProvider;
import widgets.ListDrawableStates;
import widgets.HeaderViewHolder;
import widgets.WidgetsDataSource;

/**
 * Binds the header rows of the widgets list.
 */
public final class WidgetsListAdapter implements ItemBinder {

    public final LayoutInflater inflater;
    public final WidgetsDataSource dataSource;
    public final HeaderBackgroundProvider headerBackgroundProvider;
    public final WidgetsItemSource itemSource;

    public WidgetsListAdapter(LayoutInflater inflater,
            WidgetsDataSource dataSource,
            HeaderBackgroundProvider headerBackgroundProvider,
            WidgetsItemSource itemSource) {
        this.inflater = inflater;
        this.dataSource = dataSource;
        this.headerBackgroundProvider = headerBackgroundProvider;
        this.itemSource = itemSource;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the row itself; the cast requires the
        // layout's root to be a WidgetsListHeader.
        WidgetsListHeader header = (WidgetsListHeader) this.inflater.inflate(R.layout.widgets_list_row_header, viewGroup, false);
        // createBackground is called once per created row rather than once per bind.
        header.setBackground(this.headerBackgroundProvider.createBackground());
        return new HeaderViewHolder(header);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder,
            Object item, int position) {
        // Both casts assume the holder came from createViewHolder and the item is a
        // SearchHeaderItem; any other type throws ClassCastException.
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        SearchHeaderItem headerItem = (SearchHeaderItem) item;
        WidgetsListHeader header = viewHolder.header;
        header.applyEntry(headerItem);
        header.setExpanded(headerItem.pinned);
        // With 5 items, position 0 is marked first and position 4 last; with a single item,
        // position 0 is both.
        header.setListDrawableState(ListDrawableStates.obtain(
                position == 0, position == itemSource.getItemCount() - 1,
                headerItem.pinned));
        // A new listener is set on every bind, so a recycled row reports changes for the item it
        // now shows.
        header.setOnExpandChangeListener(
                new LauncherCallbacks(this, headerItem));
    }
}
