/*
 * Keeps a JSON snapshot of the motion directory in shared preferences so that a later listing can
 * skip the scan. saveMotionIndex writes each file's relative path, size and modification time.
 * loadMotionIndex rebuilds MotionEntry objects from the snapshot only while it is under a day old
 * and every file still matches, and returns null to mean rescan. cachePmxIndex stores one PMX file
 * per key as a pipe-joined string.
 */
package com.alvaza.browser.mmd;

import android.util.Log;

import com.android.launcher3.LauncherFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import util.EditTextUtils;

/** MMD 素材索引缓存：维护动作 / PMX 的索引（路径+大小+mtime），命中则免目录扫描。 */
public final class MotionIndexCache {
    private static final String MMD_MOTION_IDX_KEY = "mmd_motion_idx_v1";
    /**
     * 86400000 ms is 24 hours; an older snapshot is ignored.
     */
    private static final long MMD_MOTION_IDX_TTL_MS = 86400000L;

    /** 读 SP 命中：返回 entries；索引过期或任一文件 size/mtime 不符即整体失效返 null。 */
    public static ArrayList loadMotionIndex() {
        // An absent or empty value means no snapshot, so null is returned.
        String string = LauncherFlags.getPrefs().getString(MMD_MOTION_IDX_KEY, null);
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(string);
            // A missing t reads as 0, which makes the age exceed the TTL, so the snapshot counts
            // as expired.
            if (System.currentTimeMillis() - object.optLong("t") > MMD_MOTION_IDX_TTL_MS) {
                return null;
            }
            File motionDir = MmdManager.getMotionDir();
            String absolutePath = motionDir.getAbsolutePath();
            JSONArray jSONArray = object.getJSONArray("e");
            ArrayList arrayList = new ArrayList(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                // Stored paths use '/' and are converted back to the platform separator, relative
                // to the current motion dir.
                File file = new File(motionDir, jSONObject.getString("p").replace('/', File.separatorChar));
                // A single missing, resized or modified file invalidates the whole snapshot, not
                // just its entry, and forces a full rescan.
                if (file.isFile() && file.length() == jSONObject.optLong("s") && file.lastModified() == jSONObject.optLong("m")) {
                    // An entry whose absolute path does not start with the motion dir path is
                    // skipped without invalidating the snapshot.
                    if (file.getAbsolutePath().startsWith(absolutePath)) {
                        String name = file.getName();
                        // The entry name drops the last extension, e.g. wave.vmd gives wave. A
                        // name like .vmd keeps its full text because the dot sits at index 0.
                        int lastIndexOf = name.lastIndexOf(46);
                        if (lastIndexOf > 0) {
                            name = name.substring(0, lastIndexOf);
                        }
                        arrayList.add(new MmdManager.MotionEntry(file.getParentFile(), file, name));
                    }
                } else {
                    return null;
                }
            }
            Log.d("MMDIndexCache", "getMotionEntries: 索引缓存命中 " + arrayList.size() + " 条");
            return arrayList;
        } catch (Exception e) {
            // Any parse or read error removes the stored snapshot so it is not parsed again, and
            // null is returned.
            Log.w("MMDIndexCache", "getMotionEntries: 索引损坏, 清除", e);
            LauncherFlags.getPrefs().edit().remove(MMD_MOTION_IDX_KEY).apply();
            return null;
        }
    }

    /** 扫描落盘：把动作目录下各文件的相对路径、大小、mtime 写入 SP。 */
    public static void saveMotionIndex(ArrayList arrayList) {
        try {
            String absolutePath = MmdManager.getMotionDir().getAbsolutePath();
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                MmdManager.MotionEntry motionEntry = (MmdManager.MotionEntry) it.next();
                String absolutePath2 = motionEntry.file.getAbsolutePath();
                // Only files strictly inside the motion dir are written. The +1 skips the
                // separator, e.g. dir /m and file /m/a/b.vmd store a/b.vmd, with backslashes
                // turned into '/'.
                if (absolutePath2.startsWith(absolutePath) && absolutePath2.length() > absolutePath.length() + 1) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("p", absolutePath2.substring(absolutePath.length() + 1).replace('\\', '/'));
                    jSONObject.put("s", motionEntry.file.length());
                    jSONObject.put("m", motionEntry.file.lastModified());
                    jSONArray.put(jSONObject);
                }
            }
            JSONObject jSONObject2 = new JSONObject();
            // t is the save time and serves as the base for the TTL check.
            jSONObject2.put("t", System.currentTimeMillis());
            jSONObject2.put("e", jSONArray);
            LauncherFlags.getPrefs().edit().putString(MMD_MOTION_IDX_KEY, jSONObject2.toString()).apply();
            Log.d("MMDIndexCache", "putMotionEntries: 索引落盘 " + jSONArray.length() + " 条");
        } catch (Exception e) {
            // On failure nothing is written, so any earlier snapshot stays in place.
            Log.w("MMDIndexCache", "putMotionEntries failed", e);
        }
    }

    /** 按键记录 PMX 文件的相对路径、大小、mtime 与写入时间。 */
    public static void cachePmxIndex(File f, String m5) {
        // Nothing is written for a null file, a null or empty key, or a file with no relative path
        // from PmxFiles.
        if (m5 == null || m5.isEmpty() || f == null) return;
        String rel = PmxFiles.relativeToRoot(f);
        if (rel == null || rel.isEmpty()) return;
        // Stored as rel|length|mtime|writeTime under mmd_pmx_idx_ plus the key, e.g.
        // a/m.pmx|2048|<mtime>|<now>.
        LauncherFlags.getPrefs().edit().putString("mmd_pmx_idx_" + m5,
                EditTextUtils.startWith(rel, "|").append(f.length()).append("|").append(f.lastModified()).append("|").append(System.currentTimeMillis()).toString()).apply();
    }
}
