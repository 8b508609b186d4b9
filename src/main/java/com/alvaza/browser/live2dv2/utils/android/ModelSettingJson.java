/*
 * Parses the whole stream up front as one UTF-8 JSON object and answers every query from it.
 * Lookups use org.json's opt methods, so a missing key or a wrongly typed value falls back to a
 * default instead of throwing. The helpers turn an absent array or entry into an empty one, so an
 * indexed getter past the end returns null or its default. Nothing is cached; each call walks the
 * JSON again.
 */
package com.alvaza.browser.live2dv2.utils.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Cubism 2 model.json. Absent files give null, absent lists empty arrays, absent fades 1000 ms.
 */
public class ModelSettingJson implements ModelSetting {
    private final JSONObject json;

    /**
     * The stream is read to its end but not closed here, so the caller still owns it. Malformed
     * JSON is rethrown as IOException, which gives callers one failure type to handle.
     */
    public ModelSettingJson(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        try {
            json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONArray array(String key) {
        JSONArray a = json.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    /**
     * With field null, each element is read as a string; otherwise each element must be an object
     * and its field is read. An element of the wrong kind, or one lacking the field, gives a null
     * slot, so the result always has the JSON array's length. For example, expressions
     * [{"name":"a"},5] give the names {"a", null}.
     */
    private String[] strings(JSONArray a, String field) {
        String[] out = new String[a.length()];
        for (int i = 0; i < out.length; i++) {
            JSONObject o = a.optJSONObject(i);
            out[i] = field == null ? a.optString(i, null) : o == null ? null : o.optString(field, null);
        }
        return out;
    }

    /**
     * Returns an empty object for a missing key, an index out of range or an element that is not
     * an object. The caller's optString or optDouble then falls to its default.
     */
    private JSONObject item(String key, int i) {
        JSONObject o = array(key).optJSONObject(i);
        return o != null ? o : new JSONObject();
    }

    /**
     * Same fallback as item, but for the array of one group under "motions". A missing "motions"
     * object, group or index gives an empty object.
     */
    private JSONObject motion(String group, int i) {
        JSONObject motions = json.optJSONObject("motions");
        JSONArray a = motions == null ? null : motions.optJSONArray(group);
        JSONObject o = a == null ? null : a.optJSONObject(i);
        return o != null ? o : new JSONObject();
    }

    @Override public String getModelName() { return json.optString("name", null); }
    @Override public String getModelFile() { return json.optString("model", null); }
    @Override public String[] getTextureFiles() { return strings(array("textures"), null); }
    @Override public String[] getExpressionNames() { return strings(array("expressions"), "name"); }
    @Override public String[] getExpressionFiles() { return strings(array("expressions"), "file"); }
    @Override public String getPhysicsFile() { return json.optString("physics", null); }
    @Override public String getPoseFile() { return json.optString("pose", null); }

    @Override
    public boolean getLayout(Map<String, Float> layout) {
        JSONObject o = json.optJSONObject("layout");
        if (o == null) return false;
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            // optDouble yields NaN for a value that isn't numeric, and that NaN goes into the map.
            // Entries are added to what the map already holds, and an existing key is overwritten.
            layout.put(k, (float) o.optDouble(k));
        }
        return true;
    }

    /** The sound files of all motions. */
    @Override
    public String[] getSoundPaths() {
        // Groups are visited in the order keys() returns them. Motions without a sound are
        // skipped, and a sound shared by several motions appears once per motion.
        List<String> out = new ArrayList<>();
        JSONObject motions = json.optJSONObject("motions");
        if (motions != null) {
            for (Iterator<String> it = motions.keys(); it.hasNext(); ) {
                String group = it.next();
                for (int i = 0; i < getMotionNum(group); i++) {
                    String s = getMotionSound(group, i);
                    if (s != null) out.add(s);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    @Override public int getInitParamNum() { return array("init_params").length(); }
    @Override public String getInitParamID(int i) { return item("init_params", i).optString("id", null); }
    /**
     * A missing or non-numeric value reads as 0; the same holds for the part visibility value
     * below.
     */
    @Override public float getInitParamValue(int i) { return (float) item("init_params", i).optDouble("value", 0); }
    @Override public int getInitPartsVisibleNum() { return array("init_parts_visible").length(); }
    @Override public String getInitPartsVisibleID(int i) { return item("init_parts_visible", i).optString("id", null); }
    @Override public float getInitPartsVisibleValue(int i) { return (float) item("init_parts_visible", i).optDouble("value", 0); }
    @Override public int getHitAreasNum() { return array("hit_areas").length(); }
    @Override public String getHitAreaName(int i) { return item("hit_areas", i).optString("name", null); }
    @Override public String getHitAreaID(int i) { return item("hit_areas", i).optString("id", null); }

    @Override
    public int getMotionNum(String group) {
        JSONObject motions = json.optJSONObject("motions");
        JSONArray a = motions == null ? null : motions.optJSONArray(group);
        // An unknown group, or no "motions" object at all, gives 0, so a loop over that group does
        // nothing.
        return a == null ? 0 : a.length();
    }

    @Override public String getMotionFile(String group, int i) { return motion(group, i).optString("file", null); }
    @Override public String getMotionSound(String group, int i) { return motion(group, i).optString("sound", null); }
    /**
     * A fade that is present but not numeric also gives 1000.
     */
    @Override public int getMotionFadeIn(String group, int i) { return motion(group, i).optInt("fade_in", 1000); }
    @Override public int getMotionFadeOut(String group, int i) { return motion(group, i).optInt("fade_out", 1000); }
}
