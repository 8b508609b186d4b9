// Stand-in for the Cubism framework's model3.json reader (engine code, not served); parses the json with org.json.
package com.alvaza.browser.live2d.framework;

import com.alvaza.browser.live2d.framework.id.CubismId;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the model3.json text with org.json, not with the framework's own JSON reader.
 */
public class CubismModelSettingJson implements ICubismModelSetting {
    private final JSONObject root;
    private final JSONObject refs;
    private final List<String> groups = new ArrayList<>();

    public CubismModelSettingJson(byte[] json) throws JSONException {
        root = new JSONObject(new String(json, StandardCharsets.UTF_8));
        JSONObject r = root.optJSONObject("FileReferences");
        refs = r != null ? r : new JSONObject();
        JSONObject motions = refs.optJSONObject("Motions");
        if (motions != null) {
            for (Iterator<String> it = motions.keys(); it.hasNext(); ) groups.add(it.next());
        }
    }

    private JSONArray arr(String key) {
        JSONArray a = refs.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private JSONObject motion(String group, int index) {
        JSONObject m = refs.optJSONObject("Motions");
        JSONArray a = m == null ? null : m.optJSONArray(group);
        return a == null ? null : a.optJSONObject(index);
    }

    private JSONArray groupIds(String name) {
        JSONArray g = root.optJSONArray("Groups");
        for (int i = 0; g != null && i < g.length(); i++) {
            JSONObject o = g.optJSONObject(i);
            if (o != null && name.equals(o.optString("Name"))) {
                JSONArray ids = o.optJSONArray("Ids");
                return ids != null ? ids : new JSONArray();
            }
        }
        return new JSONArray();
    }

    /**
     * Before the framework is initialized this stub builds a bare CubismId, where the framework
     * always asks its id manager; CubismId compares by string, so both still match.
     */
    private static CubismId id(String s) {
        return CubismFramework.getIdManager() != null ? CubismFramework.getIdManager().getId(s) : new CubismId(s);
    }

    @Override public String getModelFileName() { return refs.optString("Moc", ""); }
    @Override public int getTextureCount() { return arr("Textures").length(); }
    @Override public String getTextureFileName(int index) { return arr("Textures").optString(index, ""); }
    @Override public int getExpressionCount() { return arr("Expressions").length(); }
    @Override public String getExpressionName(int index) { JSONObject o = arr("Expressions").optJSONObject(index); return o == null ? "" : o.optString("Name", ""); }
    @Override public String getExpressionFileName(int index) { JSONObject o = arr("Expressions").optJSONObject(index); return o == null ? "" : o.optString("File", ""); }
    @Override public String getPhysicsFileName() { return refs.optString("Physics", ""); }
    @Override public String getPoseFileName() { return refs.optString("Pose", ""); }
    @Override public String getUserDataFile() { return refs.optString("UserData", ""); }
    @Override public int getEyeBlinkParameterCount() { return groupIds("EyeBlink").length(); }
    @Override public CubismId getEyeBlinkParameterId(int index) { return id(groupIds("EyeBlink").optString(index)); }
    @Override public int getLipSyncParameterCount() { return groupIds("LipSync").length(); }
    @Override public CubismId getLipSyncParameterId(int index) { return id(groupIds("LipSync").optString(index)); }

    private JSONArray hitAreas() {
        JSONArray a = root.optJSONArray("HitAreas");
        return a != null ? a : new JSONArray();
    }

    @Override public int getHitAreasCount() { return hitAreas().length(); }
    @Override public String getHitAreaName(int index) { JSONObject o = hitAreas().optJSONObject(index); return o == null ? "" : o.optString("Name", ""); }
    @Override public CubismId getHitAreaId(int index) { JSONObject o = hitAreas().optJSONObject(index); return id(o == null ? "" : o.optString("Id", "")); }

    @Override
    public boolean getLayoutMap(Map<String, Float> outLayout) {
        JSONObject layout = root.optJSONObject("Layout");
        if (layout == null) return false;
        for (Iterator<String> it = layout.keys(); it.hasNext(); ) {
            String k = it.next();
            outLayout.put(k, (float) layout.optDouble(k));
        }
        return true;
    }

    @Override public int getMotionGroupCount() { return groups.size(); }
    @Override public String getMotionGroupName(int index) { return index >= 0 && index < groups.size() ? groups.get(index) : ""; }

    @Override
    public int getMotionCount(String group) {
        JSONObject m = refs.optJSONObject("Motions");
        JSONArray a = m == null ? null : m.optJSONArray(group);
        return a == null ? 0 : a.length();
    }

    @Override public String getMotionFileName(String group, int index) { JSONObject o = motion(group, index); return o == null ? "" : o.optString("File", ""); }
    @Override public String getMotionSoundFileName(String group, int index) { JSONObject o = motion(group, index); return o == null ? "" : o.optString("Sound", ""); }
    @Override public float getMotionFadeInTimeValue(String group, int index) { JSONObject o = motion(group, index); return o == null ? -1f : (float) o.optDouble("FadeInTime", -1); }
    @Override public float getMotionFadeOutTimeValue(String group, int index) { JSONObject o = motion(group, index); return o == null ? -1f : (float) o.optDouble("FadeOutTime", -1); }
}
