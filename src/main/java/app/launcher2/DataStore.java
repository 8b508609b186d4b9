package app.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

import iteminfo.AppInfoSet;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;

/**
 * Where the home screen's items are stored between loads: one JSON array under key in prefs,
 * a folder with its shortcuts under "items".
 */
public class DataStore {
    public final SharedPreferences prefs;
    public final String key;

    public DataStore(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    /**
     * Replaces the model's items with the stored ones.
     */
    public void load(ItemSnapshot model) {
        model.workspaceItems.clear();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                model.workspaceItems.add(read(array.getJSONObject(i)));
            }
        } catch (JSONException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void save(ItemSnapshot model) {
        JSONArray array = new JSONArray();
        try {
            for (IconPackConfig item : model.workspaceItems) {
                array.put(write(item));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        prefs.edit().putString(key, array.toString()).apply();
    }

    private static IconPackConfig read(JSONObject json) throws JSONException, URISyntaxException {
        IconPackConfig item;
        if (json.optInt("type") == IconPackConfig.ITEM_TYPE_FOLDER) {
            FolderItem folder = new FolderItem();
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                folder.contents.add((AppInfoSet) read(items.getJSONObject(i)));
            }
            item = folder;
        } else {
            AppInfoSet shortcut = new AppInfoSet();
            shortcut.url = json.optString("url", null);
            shortcut.intent = json.has("intent") ? Intent.parseUri(json.getString("intent"), 0) : null;
            shortcut.icon = json.optString("icon", null);
            shortcut.itemType = json.optInt("type");
            item = shortcut;
        }
        item.id = json.getInt("id");
        item.container = json.getLong("container");
        item.screenId = json.getInt("screen");
        item.cellX = json.getInt("x");
        item.cellY = json.getInt("y");
        item.order = json.optInt("order");
        item.title = json.optString("title", null);
        return item;
    }

    private static JSONObject write(IconPackConfig item) throws JSONException {
        JSONObject json = new JSONObject().put("type", item.itemType).put("id", item.id).put("container", item.container)
                .put("screen", item.screenId).put("x", item.cellX).put("y", item.cellY).put("order", item.order)
                .putOpt("title", item.title);
        if (item instanceof FolderItem) {
            JSONArray items = new JSONArray();
            for (AppInfoSet inner : ((FolderItem) item).contents) {
                items.put(write(inner));
            }
            json.put("items", items);
        } else {
            AppInfoSet shortcut = (AppInfoSet) item;
            json.putOpt("url", shortcut.url).putOpt("icon", shortcut.icon);
            if (shortcut.intent != null) {
                json.put("intent", shortcut.intent.toUri(0));
            }
        }
        return json;
    }
}
