/*
 * Shows the ad-filter subscriptions held in filters and handles each row's action dialog. Each
 * bound row gets a mode-0 ClickListener, which stores the subscription in selectedFilter and opens
 * a dialog with this adapter as its listener. onClick then copies the URL (item 0), requests an
 * update (item 1) or deletes the subscription (item 2). After a delete the list is rebuilt from
 * FilterUpdater.filterMap. Each view holder carries a FilterSwitchListener for its enable switch.
 */
package app.adblock.listeners;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.n_2;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adblock.AdBlockManager;
import app.adblock.FilterUpdater;
import app.files.ToastUtils;
import app.filter.FilterSubscription;

import com.alvaza.browser.adblock.settings.ADFilterSettingsActivity;
import com.dahai.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class FilterAdapter extends RecyclerView.Adapter implements DialogInterface.OnClickListener {
    public ADFilterSettingsActivity activity;
    public LayoutInflater inflater;
    public FilterUpdater filterManager = AdBlockManager.getInstance(this.activity).filterUpdater;
    public ArrayList filters = new ArrayList();
    public FilterSubscription selectedFilter = null;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    public FilterAdapter(ADFilterSettingsActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public final int getItemCount() {
        return this.filters.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;
        FilterSubscription adfilterFilterSubscription = (FilterSubscription) this.filters.get(i);
        TextView textView = filterViewHolder.nameView;
        String str = adfilterFilterSubscription.name;
        // An empty name is shown as getRandomName() instead.
        textView.setText(str.isEmpty() ? adfilterFilterSubscription.getRandomName() : str);
        TextView textView2 = filterViewHolder.remarkView;
        LinkedHashMap<String, FilterSubscription> linkedHashMap = AdBlockManager.filterRules;
        // If the subscription's id is a key in AdBlockManager.filterRules, the row shows that
        // entry's getRemark(activity) text; otherwise it shows the subscription's own remark.
        textView2.setText(linkedHashMap.containsKey(adfilterFilterSubscription.id) ? linkedHashMap.get(adfilterFilterSubscription.id).getRemark(this.activity) : adfilterFilterSubscription.remark);
        filterViewHolder.urlView.setText(adfilterFilterSubscription.url);
        // setChecked notifies the holder's FilterSwitchListener when the value differs from what
        // the recycled row last showed, so binding can trigger that listener.
        filterViewHolder.enabledSwitch.setChecked(adfilterFilterSubscription.isEnabled);
        // Download state takes precedence over the timestamp and is checked in the order
        // DOWNLOADING, INSTALLING, FAILED, CANCELLED. Only when none matches does a downloaded
        // subscription show updateTime formatted by dateFormat; an undownloaded one shows the
        // not-downloaded string.
        filterViewHolder.updateTimeView.setText("DOWNLOADING".equals(adfilterFilterSubscription.downloadState) ? this.activity.getString(R.string.downloading) : "INSTALLING".equals(adfilterFilterSubscription.downloadState) ? this.activity.getString(R.string.installing) : "FAILED".equals(adfilterFilterSubscription.downloadState) ? this.activity.getString(R.string.failed_to_download) : "CANCELLED".equals(adfilterFilterSubscription.downloadState) ? this.activity.getString(R.string.cancel) : adfilterFilterSubscription.hasDownloaded() ? this.dateFormat.format(new Date(adfilterFilterSubscription.updateTime)) : this.activity.getString(R.string.not_downloaded));
        // The rule count stays blank until the subscription has been downloaded.
        filterViewHolder.filtersCountView.setText(adfilterFilterSubscription.hasDownloaded() ? String.valueOf(adfilterFilterSubscription.filtersCount) : "");
        // A fresh listener on every bind keeps the dialog tied to the subscription this recycled
        // row now shows.
        filterViewHolder.itemView.setOnClickListener(new ClickListener(this, 0, adfilterFilterSubscription));
    }

    public final void onClick(DialogInterface dialog, int i) {
        FilterSubscription filterSubscription = this.selectedFilter;
        // Without a selected subscription every dialog choice is ignored.
        if (filterSubscription == null) {
            return;
        }
        // Indexes above 2 fall through every branch and do nothing.
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    FilterUpdater adfilterFilterUpdater = this.filterManager;
                    String id = filterSubscription.id;
                    // The tracker is told about the id first. Then the subscription is removed
                    // from the shared map and the map is saved.
                    adfilterFilterUpdater.manager.track(id);
                    FilterUpdater.filterMap.remove(id);

                    adfilterFilterUpdater.saveFilterMap();
                    LinkedHashMap<String, FilterSubscription> filterMap = FilterUpdater.filterMap;
                    // The adapter's list is replaced with the map's values in insertion order,
                    // followed by a full rebind.
                    this.filters.clear();
                    this.filters.addAll(filterMap.values());
                    this.notifyDataSetChanged();
                }
            } else if (!n_2.K(filterSubscription.downloadState)) {
                this.filterManager.updateFilters(Arrays.asList(new String[]{filterSubscription.id}));
            } else {
                Toast.makeText(this.activity, R.string.filter_downloading, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtils.copyToClipboard(filterSubscription.url);

        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View inflate = this.inflater.inflate(R.layout.adfilter_item, parent, false);
        return new FilterViewHolder(this, inflate);
    }

    /**
     * Caches the row's views once per inflated layout. It attaches a single FilterSwitchListener
     * that looks up the row position at toggle time, so a recycled holder needs no new switch
     * listener.
     */
    public static final class FilterViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public TextView filtersCountView;
        public TextView nameView;
        public TextView remarkView;
        public TextView updateTimeView;
        public TextView urlView;
        public SwitchCompat enabledSwitch;



        public FilterViewHolder(FilterAdapter adapter, View view) {
            super(view);
            this.itemView = view;
            this.nameView = view.findViewById(R.id.filterName);
            this.remarkView = view.findViewById(R.id.filterRemark);
            this.urlView = view.findViewById(R.id.filterUrl);
            this.updateTimeView = view.findViewById(R.id.filterUpdateTime);
            this.filtersCountView = view.findViewById(R.id.filtersCount);
            this.enabledSwitch = view.findViewById(R.id.filterSwitch);
            this.enabledSwitch.setOnCheckedChangeListener(new FilterSwitchListener(this, adapter));
        }
    }
}
