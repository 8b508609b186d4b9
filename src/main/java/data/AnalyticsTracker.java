package data;

import androidx.lifecycle.q_2;

import app.adblock.AdBlockClientHolder;

import com.alvaza.browser.adblockclient.AdBlockClient;

import java.nio.charset.StandardCharsets;

/**
 * Loads the stored filter lists into the rule clients that AdBlockManager asks: the rule text of
 * list id is kept in the store under "_" + id, and a loaded list is a client in
 * AdBlockClientHolder.clients under its id.
 */
public final class AnalyticsTracker {
    public static AnalyticsTracker instance;

    public final AdBlockClientHolder holder;

    public final q_2 storage;

    public AnalyticsTracker(AdBlockClientHolder holder, q_2 storage) {
        this.holder = holder;
        this.storage = storage;
        instance = this;
    }

    /**
     * Builds the client of a stored list and puts it in place of the one loaded before. A list
     * with no stored text loads nothing. Returns the number of rules loaded.
     */
    public int load(String id) {
        byte[] data = storage.c("_" + id);
        if (data.length == 0) {
            return 0;
        }
        AdBlockClient client = new AdBlockClient(id);
        int count = client.parse(new String(data, StandardCharsets.UTF_8));
        AdBlockClientHolder.clients.put(id, client);
        return count;
    }

    /**
     * Unloads a list (it was switched off); its stored text stays for the next load.
     */
    public void toggleFilter(String id) {
        AdBlockClientHolder.clients.remove(id);
    }

    /**
     * Unloads a deleted list and removes its stored text.
     */
    public void track(String id) {
        toggleFilter(id);
        storage.delete("_" + id);
    }
}
