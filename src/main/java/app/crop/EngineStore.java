/*
 * Loads and saves the image-engine map in the "imgEngine" SharedPreferences file under the key
 * img_engine_map. The working copy is the static engineCache, which every EngineStore shares. The
 * stored value is a JSON object keyed by engine id, and each value is that engine's JSON text held
 * as a string. loadEngines reads it with ImageEngine.fromJson, and saveEngines writes it with
 * ImageEngine.toJson. Callers change engines inside engineCache and then call saveEngines to store
 * them.
 */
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

public final class EngineStore
{
    public static LinkedHashMap<String, ImageEngine> engineCache = new LinkedHashMap<>();
    public SharedPreferences prefs;

    public EngineStore(Context context)
    {
        this.prefs = context.getSharedPreferences("imgEngine", Context.MODE_PRIVATE);
    }

    public final LinkedHashMap<String, ImageEngine> loadEngines()
    {
        String saved = this.prefs.getString("img_engine_map", "");
        LinkedHashMap<String, ImageEngine> builtIns = CropActivity.engines;
        // CropActivity.initEngines runs only when n_2.G accepts the built-in map.
        if (n_2.G(builtIns))
            CropActivity.initEngines();
        if (StringUtils.isEmpty(saved))
        {
            // With nothing saved, the built-ins are added to the existing cache rather than
            // replacing it, and that cache map itself is returned.
            engineCache.putAll(builtIns);
            return engineCache;
        }
        try
        {
            // Cleared first so stale entries don't survive. If parsing fails partway, the entries
            // read before the failure stay in the cache.
            engineCache.clear();
            JSONObject json = new JSONObject(saved);
            Iterator<String> keys = json.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                engineCache.put(key, ImageEngine.fromJson(json.getString(key)));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Falls back to the built-in engines when nothing could be read
        LinkedHashMap<String, ImageEngine> engines;
        if (n_2.G(engineCache))
            engines = new LinkedHashMap<>(CropActivity.engines);
        else
            engines = engineCache;
        engineCache = engines;
        return engines;
    }

    public final void saveEngines()
    {
        Map<String, ImageEngine> engines = engineCache;
        synchronized (this)
        {
            // Nothing is written when n_2.G accepts the cache, so the value saved earlier is kept.
            if (!n_2.G(engines))
            {
                JSONObject json = new JSONObject();
                try
                {
                    for (ImageEngine engine : engines.values())
                    {
                        // Each value is stored as a JSON string rather than a nested object, to
                        // match the getString call in loadEngines. A JSONException ends the loop,
                        // but the entries put so far are still saved.
                        json.put(engine.id, ImageEngine.toJson(engine).toString());
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                String saved = json.toString();
                this.prefs.edit().putString("img_engine_map", saved).apply();
            }
        }
    }
}
