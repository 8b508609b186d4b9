package app.crop;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.n_2;

import app.files.StringUtils;

import com.alvaza.browser.crop.CropActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import model.ImageEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine map is kept as one JSON string under img_engine_map in the imgEngine preferences.
 * Each value is itself an engine JSON string.
 */
public final class EngineStore
{
    public static LinkedHashMap<String, ImageEngine> engineCache = new LinkedHashMap<>();
    public SharedPreferences prefs;

    public EngineStore(Context paramContext)
    {
        this.prefs = paramContext.getSharedPreferences("imgEngine", Context.MODE_PRIVATE);
    }

    public final LinkedHashMap<String, ImageEngine> loadEngines()
    {
        String str = this.prefs.getString("img_engine_map", "");
        LinkedHashMap<String, ImageEngine> localLinkedHashMap = CropActivity.engines;
        // The built-in engines are prepared first because they are the defaults.
        if (n_2.G(localLinkedHashMap))
            CropActivity.initEngines();
        if (StringUtils.isEmpty(str))
        {
            // With nothing saved, the built-ins are merged into the existing cache without
            // clearing it.
            engineCache.putAll(localLinkedHashMap);
            return engineCache;
        }
        try
        {
            // The cache is cleared before parsing so old entries do not survive. A parse error
            // partway keeps the entries read so far.
            engineCache.clear();
            JSONObject localJSONObject = new JSONObject(str);
            Iterator<String> localIterator = localJSONObject.keys();
            while (localIterator.hasNext())
            {
                String key = localIterator.next();
                engineCache.put(key, ImageEngine.fromJson(localJSONObject.getString(key)));
            }
        }
        catch (JSONException localJSONException)
        {
            localJSONException.printStackTrace();
        }
        // Falls back to the built-in engines when nothing could be read
        LinkedHashMap<String, ImageEngine> localLinkedHashMap1;
        if (n_2.G(engineCache))
            localLinkedHashMap1 = new LinkedHashMap<>(CropActivity.engines);
        else
            localLinkedHashMap1 = engineCache;
        engineCache = localLinkedHashMap1;
        return localLinkedHashMap1;
    }

    public final void saveEngines()
    {
        Map<String, ImageEngine> localMap = engineCache;
        synchronized (this)
        {
            // An empty cache is never written, so the saved data stays as it was.
            if (!n_2.G(localMap))
            {
                JSONObject localJSONObject = new JSONObject();
                try
                {
                    for (ImageEngine localImageEngine : localMap.values())
                    {
                        // Entries are keyed by engine id, not by their key in the cache.
                        localJSONObject.put(localImageEngine.id, ImageEngine.toJson(localImageEngine).toString());
                    }
                }
                catch (JSONException localJSONException)
                {
                    localJSONException.printStackTrace();
                }
                String str = localJSONObject.toString();
                this.prefs.edit().putString("img_engine_map", str).apply();
            }
        }
    }
}
