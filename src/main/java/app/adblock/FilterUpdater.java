/*
 * Builds the subscription map from the filter_map preference, or from AdBlockManager's defaults
 * when nothing is saved, and keeps it in a static field shared by every instance. updateFilters
 * starts one background task per id. toggleFilter enables a subscription and then either schedules
 * a download or loads its stored rules. saveFilterMap writes the map back as an object of nested
 * JSON strings.
 */
package app.adblock;

import android.content.Context;

import androidx.activity.n_2;

import app.files.StringUtils;
import app.files.ThreadUtils;
import app.filter.FilterSubscription;

import data.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.TaskRunner;

public final class FilterUpdater {

    public Context context;

    /**
     * Boxed so null can mean not yet read; isEnabled fills it lazily, while toggleFilter unboxes
     * it directly.
     */
    public Boolean enabled = null;

    public AdFilterPrefs prefStore;

    public AnalyticsTracker manager;

    public static LinkedHashMap<String, FilterSubscription> filterMap;

    public FilterUpdater(Context context, AnalyticsTracker manager) {
        this.context = context;
        this.manager = manager;
        prefStore = new AdFilterPrefs();

        enabled = AdFilterPrefs.isFilterEnabled();

        // The static prefs field is already set here by the AdFilterPrefs constructor and by
        // isFilterEnabled.
        String saved = AdFilterPrefs.prefs.getString("filter_map", "");

        LinkedHashMap<String, FilterSubscription> map = new LinkedHashMap<>();

        if (StringUtils.isEmpty(saved)) {
            map.putAll(AdBlockManager.filterRules);
        } else {
            try {
                JSONObject json = new JSONObject(saved);

                for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // Each value is itself a JSON string, matching saveFilterMap. On a parse
                    // error, the entries read so far stay in the map, the rest are dropped, and
                    // the defaults are not used.
                    map.put(key, FilterSubscription.fromJson(json.getString(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        filterMap = map;
    }

    public final void updateFilters(List<String> ids) {
        if (n_2.F(ids)) {
            return;
        }
        for (String id : ids) {
            // Each id gets its own background task, so the ids are processed independently.
            ThreadUtils.runInBackground(new TaskRunner(this, 3, id));
        }
    }

    public final void toggleFilter(FilterSubscription filterSubscription) {
        // When filtering is off overall, the subscription is left unchanged.
        if (enabled) {
            filterSubscription.isEnabled = true;
            // needUpdate wins: such a subscription is downloaded, a current downloaded one is
            // loaded from storage, and otherwise only the flag changes.
            if (filterSubscription.needUpdate()) {
                updateFilters(Arrays.asList(new String[]{filterSubscription.id}));
            } else if (filterSubscription.hasDownloaded()) {
                manager.load(filterSubscription.id);
            }
            new ArrayList<>(AdBlockClientHolder.clients.values()).size();
        }
    }

    /**
     * Synchronized on this updater so concurrent saves run one at a time. If a JSONException
     * occurs, the entries added before it are still saved, and apply writes asynchronously.
     */
    public final synchronized void saveFilterMap() {
        JSONObject object = new JSONObject();
        try {
            for (FilterSubscription filterSubscription : filterMap.values()) {
                object.put(filterSubscription.id, FilterSubscription.toJson(filterSubscription).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdFilterPrefs.prefs.edit().putString("filter_map", object.toString()).apply();
    }

    /**
     * Reads the preference only when the field is still null.
     */
    public final boolean isEnabled() {
        if (this.enabled == null) {
            this.enabled = AdFilterPrefs.isFilterEnabled();
        }
        return this.enabled;
    }


}
