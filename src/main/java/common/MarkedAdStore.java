package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The page elements marked as ads, as "host##selector" entries, and the hosts they belong to.
 * Callers change entries or sites under the store's lock and then call save or onSitesChanged.
 */
public final class MarkedAdStore {
    public final Set<String> entries = new LinkedHashSet<>();
    public final Set<String> sites = new LinkedHashSet<>();
    public final SharedPreferences prefs;

    public MarkedAdStore(Context context) {
        prefs = context.getSharedPreferences("marked_ad", Context.MODE_PRIVATE);
        entries.addAll(prefs.getStringSet("entries", new HashSet<>()));
        readSites();
    }

    /**
     * Stores the entries and lists their hosts in sites.
     */
    public void save() {
        readSites();
        prefs.edit().putStringSet("entries", new HashSet<>(entries)).apply();
    }

    /**
     * Drops the entries of the hosts no longer in sites and stores the rest.
     */
    public void onSitesChanged() {
        entries.removeIf(entry -> !sites.contains(entry.substring(0, entry.indexOf("##"))));
        save();
    }

    /**
     * The selectors marked on host.
     */
    public synchronized List<String> selectorsOf(String host) {
        List<String> selectors = new ArrayList<>();
        for (String entry : entries) {
            if (entry.startsWith(host + "##")) {
                selectors.add(entry.substring(host.length() + 2));
            }
        }
        return selectors;
    }

    private void readSites() {
        sites.clear();
        for (String entry : entries) {
            sites.add(entry.substring(0, entry.indexOf("##")));
        }
    }
}
