/*
 * Reads dance groups and idle VMD lists from the mmd preferences. loadGroups parses a JSON array
 * kept under a per-user key, or under the global key when username is null or the user key is
 * absent. loadIdleVmds splits a pipe-separated string.
 */
package app.files;

import android.content.SharedPreferences;

import com.android.launcher3.LauncherFlags;

import app.text.StringFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/* Loads dance/audio group definitions and related VMD paths
   (camera, facial, idle) persisted in shared preferences. */
public final class DanceGroupStore {

  public static ArrayList<DanceItem> loadGroups(String username) {
    SharedPreferences sp = LauncherFlags.mmdPrefs();
    String key = username == null ? null : StringFormatter.concat("mmd_dance_groups_", username);
    String json = key != null && sp.contains(key)
        ? sp.getString(key, "[]")
        : sp.getString("mmd_dance_groups_global", "[]");
    ArrayList<DanceItem> groups = new ArrayList<>();
    // A malformed array or a non-object element is swallowed, and the groups parsed before it are
    // kept. For example, a bad third element yields two groups.
    try {
      JSONArray arr = new JSONArray(json);
      for (int e = 0; e < arr.length(); e += 1) {
        JSONObject o = arr.getJSONObject(e);
        DanceItem g = new DanceItem(o.optString("name", ""),
            o.optString("vmd", ""), o.optString("audio", ""));
        // Missing fields fall back to "" for paths and false for pinned and selected, matching the
        // constructor defaults.
        g.cameraVmdPath = o.optString("cameraVmd", "");
        g.facialVmdPath = o.optString("facialVmd", "");
        g.pinned = o.optBoolean("pinned", false);
        g.selected = o.optBoolean("selected", false);
        groups.add(g);
      }
    } catch (Exception ex) {
    }
    return groups;
  }

  @SuppressWarnings("unchecked")
  public static ArrayList loadIdleVmds(String groupName) {
    ArrayList list = new ArrayList();
    String raw = LauncherFlags.mmdPrefs().getString("mmd_idle_vmd_" + groupName, "");
    if (raw == null || raw.isEmpty()) {
      return list;
    }
    // Each piece is trimmed, and empty or repeated pieces are skipped. For example, "a|b| a|"
    // gives [a, b] in first-seen order.
    for (String item : raw.split("\\|")) {
      String x = item.trim();
      if (!x.isEmpty() && !list.contains(x)) {
        list.add(x);
      }
    }
    return list;
  }

  /**
   * Plain holder for one group. Callers assign the optional camera and facial paths and the flags
   * after construction.
   */
  public static final class DanceItem {

    public String name;
    public String vmdPath;
    public String audioPath;
    public String cameraVmdPath;
    public String facialVmdPath;
    public boolean pinned;
    public boolean selected;

    public DanceItem(String name, String vmdPath, String audioPath) {
      this.name = name;
      this.vmdPath = vmdPath;
      this.audioPath = audioPath;
      this.cameraVmdPath = "";
      this.facialVmdPath = "";
      this.pinned = false;
      this.selected = false;
    }
  }
}
