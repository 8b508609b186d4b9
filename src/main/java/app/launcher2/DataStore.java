/*
 * Loading clears the model's workspace and widget lists, parses the stored array and sends each
 * entry through read, filing app widgets apart from all other items. Saving runs write over the
 * workspace items, then the app widgets, into one array that replaces the stored string. read and
 * write mirror each other field by field and recurse into folder contents. An entry that fails to
 * parse is skipped with its trace printed; an unreadable array leaves the model empty.
 */
package app.launcher2;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

import iteminfo.AppInfoSet;
import iteminfo.AppWidgetInfo;
import iteminfo.FolderItem;
import iteminfo.IconPackConfig;

/**
 * Where the home screen's items are stored between loads: one JSON array under key in prefs,
 * a folder with its shortcuts under "items", an app widget with its id, provider class and spans.
 */
public class DataStore {
    public final SharedPreferences prefs;
    public final String key;

    public DataStore(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    /**
     * Replaces the model's items and app widgets with the stored ones.
     */
    public void load(ItemSnapshot model) {
        // Cleared before parsing, so an unreadable array leaves both lists empty instead of
        // keeping the old items.
        model.workspaceItems.clear();
        model.widgetItems.clear();
        try {
            // With nothing stored under key, the default "[]" gives an empty model.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                IconPackConfig item;
                try {
                    // A folder holding an entry that is not a shortcut fails the cast in read, and
                    // the whole folder is dropped.
                    item = read(array.getJSONObject(i));
                } catch (JSONException | URISyntaxException | ClassCastException e) {
                    e.printStackTrace();
                    continue;
                }
                (item instanceof AppWidgetInfo ? model.widgetItems : model.workspaceItems).add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save(ItemSnapshot model) {
        JSONArray array = new JSONArray();
        try {
            for (IconPackConfig item : model.workspaceItems) {
                array.put(write(item));
            }
            for (IconPackConfig item : model.widgetItems) {
                array.put(write(item));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        prefs.edit().putString(key, array.toString()).apply();
    }

    private static IconPackConfig read(JSONObject json) throws JSONException, URISyntaxException {
        IconPackConfig item;
        // A missing type reads as 0; any type other than folder or app widget is read as a
        // shortcut that keeps that number.
        if (json.optInt("type") == IconPackConfig.ITEM_TYPE_FOLDER) {
            FolderItem folder = new FolderItem();
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                folder.contents.add((AppInfoSet) read(items.getJSONObject(i)));
            }
            item = folder;
        } else if (json.optInt("type") == IconPackConfig.ITEM_TYPE_APPWIDGET) {
            AppWidgetInfo widget = new AppWidgetInfo();
            // Widget fields are required: a missing one throws and the entry is skipped.
            widget.appWidgetId = json.getInt("widgetId");
            widget.className = json.getString("class");
            widget.spanX = json.getInt("spanX");
            widget.spanY = json.getInt("spanY");
            item = widget;
        } else {
            AppInfoSet shortcut = new AppInfoSet();
            shortcut.url = json.optString("url", null);
            // The intent round-trips as the URI string that write makes with toUri(0); a malformed
            // one throws URISyntaxException.
            shortcut.intent = json.has("intent") ? Intent.parseUri(json.getString("intent"), 0) : null;
            shortcut.icon = json.optString("icon", null);
            shortcut.itemType = json.optInt("type");
            item = shortcut;
        }
        // Id, container, page and cell are required for every kind; order falls back to 0 and
        // title to null.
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
        // putOpt leaves out a null title, so read restores it as null.
        JSONObject json = new JSONObject().put("type", item.itemType).put("id", item.id).put("container", item.container)
                .put("screen", item.screenId).put("x", item.cellX).put("y", item.cellY).put("order", item.order)
                .putOpt("title", item.title);
        if (item instanceof FolderItem) {
            JSONArray items = new JSONArray();
            for (AppInfoSet inner : ((FolderItem) item).contents) {
                items.put(write(inner));
            }
            json.put("items", items);
        } else if (item instanceof AppWidgetInfo) {
            // Spans are stored only for app widgets.
            json.put("widgetId", ((AppWidgetInfo) item).appWidgetId).put("class", ((AppWidgetInfo) item).className)
                    .put("spanX", item.spanX).put("spanY", item.spanY);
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
