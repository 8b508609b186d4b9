/*
 * Applies a row's enable-switch change to the subscription kept in FilterUpdater.filterMap, then
 * saves the map. The subscription is found by the id of the adapter row at the holder's current
 * position. Enabling and disabling take different paths. Nothing happens when the holder is
 * unbound or the id is no longer in the map.
 */
package app.adblock.listeners;

import android.widget.CompoundButton;

import app.adblock.AdBlockClientHolder;
import app.adblock.FilterUpdater;
import app.filter.FilterSubscription;

import data.AnalyticsTracker;

import java.util.ArrayList;

public final class FilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterAdapter.FilterViewHolder owner;
    public final FilterAdapter holder;

    public FilterSwitchListener(FilterAdapter.FilterViewHolder filterViewHolder, FilterAdapter filterAdapter) {
        this.owner = filterViewHolder;
        this.holder = filterAdapter;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FilterAdapter.FilterViewHolder filterViewHolder = this.owner;
        FilterAdapter filterAdapter = this.holder;
        filterViewHolder.getClass();

        // Get the filter manager from the adapter
        FilterUpdater filterManager = filterAdapter.filterManager;

        int position = filterViewHolder.getBindingAdapterPosition();
        // A negative position means the holder is not bound to an adapter row, so there is no row
        // to read.
        if (position < 0) {
            return;
        }
        // Get the id of the filter at this position
        String filterId = ((FilterSubscription) filterAdapter.filters.get(position)).id;

        // Get the filter by its id
        filterManager.getClass();
        FilterSubscription filter = FilterUpdater.filterMap.get(filterId);

        if(filter != null) {
            if(isChecked) {
                // Enabling goes through toggleFilter. Disabling unloads the list and clears the
                // flag directly.
                filterManager.toggleFilter(filter);
            } else {
                AnalyticsTracker manager = filterManager.manager;
                manager.toggleFilter(filter.id);
                filter.isEnabled = false;
                AnalyticsTracker.instance.getClass();
                new ArrayList<>(AdBlockClientHolder.clients.values()).size();
            }
            // The map is saved after both enabling and disabling, but only when the id was found.
            filterManager.saveFilterMap();
        }
    }
}
