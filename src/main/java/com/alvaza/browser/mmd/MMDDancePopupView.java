/*
 * Dialog for configuring dance groups and the idle-motion list for one key, built on the popup
 * library's centered popup. The constructor copies bundled idle VMDs into the motion folder, scans
 * that folder into candidate lists, and loads saved groups. onCreate then builds one row per
 * group, and each row's spinners are filled from those candidate lists. Edits change the shared
 * groups and idleSelections lists in place, and onDismiss writes both to SharedPreferences only
 * when dirty is set. Two nested popups handle picking idle motions and deleting motion or audio
 * files, and the manager popup rescans and rebuilds this dialog after a deletion.
 */
package com.alvaza.browser.mmd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.core.BasePopupView;
import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.dahai.browser.R;

import app.popup.PopupInfo;
import app.files.DanceGroupStore;
import app.files.DanceGroupStore.DanceItem;
import app.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跳舞分组配置弹窗。
 * 负责扫描 motion 目录、呈现分组/待机列表与各项编辑交互。
 */
public class MMDDancePopupView extends CenterPopupView {

    private static final String TAG = "MMDDancePopup";
    /**
     * The main VMD spinner lists only files at least this size (102400 bytes), while the camera
     * and facial spinners list every VMD.
     */
    private static final int DECODED_MOTION_MIN_SIZE_BYTES = 100 * 1024;
    /**
     * Stored in idle1/.ver; when the stored text differs from this value, every bundled idle VMD
     * is copied again.
     */
    private static final String CURRENT_IDLE_VER = "3";

    /**
     * Shared by all instances and keyed by path, length and modification time, so a file that is
     * replaced or edited misses the cache. The whole map is cleared once it grows past 512
     * entries.
     */
    public static final HashMap<String, String> durationCache = new HashMap<String, String>();

    /**
     * Suffix for the per-key preference names; it is also passed to the group and idle loaders.
     */
    public final String key;
    /**
     * Working copy of the groups. Rows and their listeners change these objects in place, and
     * onDismiss saves only the groups that have a VMD.
     */
    public final ArrayList<DanceItem> groups = new ArrayList<>();
    // 下拉候选列表
    public final ArrayList<FileEntry> vmdFiles = new ArrayList<>();
    /**
     * Holds the same FileEntry objects as vmdFiles plus the VMDs below the size limit.
     */
    public final ArrayList<FileEntry> cameraVmdFiles = new ArrayList<>();
    // Facial vmd candidates.
    public final ArrayList<FileEntry> facialVmdFiles = new ArrayList<>();
    /**
     * Audio candidates. A group's audioPath stores the name of one of these entries.
     */
    public final ArrayList<FileEntry> audioFiles = new ArrayList<>();
    // 待机动作列表:可多选的 vmd 名字列表
    public final ArrayList<String> idleSelections = new ArrayList<>();
    /**
     * Null until onCreate runs; rebuildGroups returns early while it is null.
     */
    public LinearLayout groupContainer;
    public Spinner idleSpinner;
    /**
     * Always rebuilt with exactly one entry by updateIdleLabel, so the idle spinner works as a
     * label and not as a real choice.
     */
    public ArrayList<FileEntry> idleItems;
    public SpinnerItemAdapter idleAdapter;
    /**
     * Gate for saving in onDismiss. Without it, closing the dialog discards every edit.
     */
    public boolean dirty = false;
    /**
     * Runs after a dirty save, once both preference writes have been queued.
     */
    public Runnable onSaveListener = null;

    public void setOnSaveListener(Runnable listener) { this.onSaveListener = listener; }

    /**
     * Steps run in order: the idle assets are copied before scanFiles so the fresh idle1 files are
     * in the candidate lists, and the key is bound before the saved groups are loaded.
     */
    public MMDDancePopupView(Activity activity, String key) {
        super(activity);
        this.key = key;

        // 把 assets/mmd/vmd/idle1/ 内全部 .vmd 拷贝到 motion 目录下的 idle1/。
        // 版本号变更时强制重拷，确保 idle 列表始终显示最新资产。
        ensureBuiltinIdleVmds(activity);

        // Candidate lists must exist before rebuildGroups runs, because it builds the spinner
        // adapters from them.
        scanFiles();
        GroupStateStore.bindKey(key);
        groups.addAll(DanceGroupStore.loadGroups(key));
    }

    /** Copies the built-in idle motions (assets mmd/vmd/idle1) into the motion folder's idle1/, once per version. */
    public static void ensureBuiltinIdleVmds(Activity activity) {
        // Reads up to 64 bytes of idle1/.ver as UTF-8. A missing or empty file gives "", which
        // never matches the current version. The version file is written only after every copy
        // finishes, so a copy that throws skips that write and the next call retries the whole
        // copy. Every exception is logged and swallowed.
        try {
            String[] assetFiles = activity.getAssets().list("mmd/vmd/idle1");
            if (assetFiles != null && assetFiles.length > 0) {
                File idleDir = new File(MmdManager.getMotionDir(), "idle1");
                File verFile = new File(idleDir, ".ver");
                String currentVer = "";
                if (verFile.exists()) {
                    try (InputStream vi = new FileInputStream(verFile)) {
                        byte[] vb = new byte[64];
                        int n = vi.read(vb);
                        if (n > 0) currentVer = new String(vb, 0, n, "UTF-8");
                    } catch (Exception ignored) {}
                }
                // A matching version skips all file work, so on most launches the cost is one
                // small read.
                if (!CURRENT_IDLE_VER.equals(currentVer)) {
                    idleDir.mkdirs();
                    for (String assetName : assetFiles) {
                        // Only .vmd assets are copied, compared in lower case; any other file in
                        // the asset folder is ignored.
                        if (!assetName.toLowerCase(java.util.Locale.US).endsWith(".vmd")) continue;
                        File target = new File(idleDir, assetName);
                        // 无论是否存在都覆盖拷贝
                        try (InputStream in = activity.getAssets().open("mmd/vmd/idle1/" + assetName);
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            int rd;
                            while ((rd = in.read(buf)) > 0) out.write(buf, 0, rd);
                        }
                    }
                    // Creating this marker is what stops the next launch from copying again.
                    try (OutputStream vo = new FileOutputStream(verFile)) {
                        vo.write(CURRENT_IDLE_VER.getBytes("UTF-8"));
                    }
                    Log.d(TAG, "ensureBuiltinIdleVmds: copied builtin vmds, ver=" + CURRENT_IDLE_VER);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "ensureBuiltinIdleVmds failed", ex);
        }
    }

    @Override public int getImplLayoutId() { return R.layout.mmd_dance_popup; }
    /**
     * Caps the dialog width at 1080 px; a 1440 px wide screen still gets 1080, and a 720 px screen
     * gets 720.
     */
    @Override public int getMaxWidth() {
        return Math.min(getContext().getResources().getDisplayMetrics().widthPixels, 1080);
    }
    @Override public final void applyLightTheme() {
        // Clears the container background, so the look comes from the inflated layout alone.
        centerPopupContainer.setBackground(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        groupContainer = findViewById(R.id.group_container);
        idleSpinner = findViewById(R.id.spinner_idle_vmd);
        // 恢复待机动作多选列表
        idleSelections.addAll(DanceGroupStore.loadIdleVmds(key));
        idleItems = new ArrayList<>();
        idleAdapter = new SpinnerItemAdapter(getContext(), idleItems);
        idleSpinner.setAdapter(idleAdapter);
        updateIdleLabel();
        // The idle spinner is driven by a touch listener instead of item selection, because its
        // adapter holds only the one label entry.
        idleSpinner.setOnTouchListener(new TouchPopupListener(this));

        findViewById(R.id.btn_manage_motion).setOnClickListener(new DanceClickListener(this, 0));
        findViewById(R.id.btn_manage_music).setOnClickListener(new PopupClickListener(this, 1));
        findViewById(R.id.btn_add_group).setOnClickListener(new PopupActionListener(this, 2));
        findViewById(R.id.btn_confirm).setOnClickListener(new PopupDismissListener(this, 1));
        findViewById(R.id.btn_cancel).setOnClickListener(new DanceClickListener(this, 1));
        // First render of the group rows, after groupContainer has been found so the early return
        // in rebuildGroups does not apply.
        rebuildGroups();
    }

    @Override public final void onDismiss() {
        super.onDismiss();
        // 仅 dirty 时持久化分组与待机列表
        if (dirty) {
            java.util.ArrayList<DanceItem> valid = new java.util.ArrayList<>();
            for (DanceItem g : groups) if (g.vmdPath != null && !g.vmdPath.isEmpty()) valid.add(g);
            String json = "[]";
            try {
                JSONArray array = new JSONArray();
                for (DanceItem g : valid) {
                    JSONObject obj = new JSONObject();
                    obj.put("name", g.name != null ? g.name : "");
                    obj.put("vmd", g.vmdPath != null ? g.vmdPath : "");
                    obj.put("audio", g.audioPath != null ? g.audioPath : "");
                    obj.put("cameraVmd", g.cameraVmdPath != null ? g.cameraVmdPath : "");
                    obj.put("facialVmd", g.facialVmdPath != null ? g.facialVmdPath : "");
                    obj.put("pinned", g.pinned);
                    obj.put("selected", g.selected);
                    array.put(obj);
                }
                json = array.toString();
            } catch (Exception ignored) {}
            // 始终写全局键;key 非空时另写按 key 的键
            SharedPreferences.Editor editor = LauncherFlags.mmdPrefs().edit();
            // The same JSON goes to the per-key entry only when key is not null, and to the global
            // entry in every case.
            if (key != null) editor.putString("mmd_dance_groups_" + key, json);
            editor.putString("mmd_dance_groups_global", json).apply();
            // 待机动作多选列表以 '|' 合并为单串保存
            StringBuilder idle = new StringBuilder();
            for (String name : idleSelections) {
                if (name != null && !name.isEmpty()) {
                    if (idle.length() > 0) idle.append('|');
                    idle.append(name);
                }
            }
            // Idle names are joined with '|'; for ["a","b"] the stored value is "a|b". Null or
            // empty names are skipped, so no empty segments appear.
            LauncherFlags.mmdPrefs().edit().putString("mmd_idle_vmd_" + key, idle.toString()).apply();
            if (onSaveListener != null) onSaveListener.run();
        }
    }

    public final void scanFiles() {
        vmdFiles.clear();
        cameraVmdFiles.clear();
        facialVmdFiles.clear();
        audioFiles.clear();
        // The manager is rescanned first so the entries read below match what is on disk now.
        MmdManager.rescanMotions();
        final String basePath = MmdManager.getMotionDir().getAbsolutePath();
        Log.d(TAG, "scanFiles: motionDir=" + basePath);

        // vmd / camera / facial 下拉共用同一批 VMD 条目;vmd 下拉只收不小于 100KB 的文件。
        for (MmdManager.MotionEntry entry : MmdManager.getVmdEntries()) {
            String rel = relativeMotionPath(entry.file, basePath);
            String duration = formatDuration(entry.file);
            long sizeBytes = entry.file.length();
            String dirPathStr = entry.dir != null ? entry.dir.getAbsolutePath() : "";
            FileEntry fe = new FileEntry(entry.name, rel, duration, dirPathStr, sizeBytes);
            // A 80 KB VMD lands in the camera and facial lists but not in vmdFiles; a 150 KB one
            // lands in all three.
            if (sizeBytes >= DECODED_MOTION_MIN_SIZE_BYTES) vmdFiles.add(fe);
            cameraVmdFiles.add(fe);
            facialVmdFiles.add(fe);
        }
        for (MmdManager.MotionEntry entry : MmdManager.getAudioEntries()) {
            String rel = relativeMotionPath(entry.file, basePath);
            String dirPathStr = entry.dir != null ? entry.dir.getAbsolutePath() : "";
            audioFiles.add(new FileEntry(entry.name, rel, formatDuration(entry.file), dirPathStr,
                    entry.file.length()));
        }
        Log.d(TAG, "scanFiles result: vmd=" + vmdFiles.size()
                + " cameraVmd=" + cameraVmdFiles.size()
                + " audio=" + audioFiles.size());
    }

    /**
     * Turns an absolute file path into a "motion/..." path. For base "/x/motion" and file
     * "/x/motion/camera/a.vmd", the remainder "/camera/a.vmd" loses its leading separator and the
     * result is "motion/camera/a.vmd".
     */
    public static String relativeMotionPath(File file, String basePath) {
        String absolutePath = file.getAbsolutePath();
        if (absolutePath.startsWith(basePath)) {
            String relative = absolutePath.substring(basePath.length());
            return "motion/" + (relative.startsWith("/") || relative.startsWith("\\")
                    ? relative.substring(1)
                    : relative);
        }
        // A file outside the base folder keeps only its bare name under "motion/".
        return "motion/" + file.getName();
    }

    /**
     * Chooses the VMD parser or the media retriever by extension, formats the result as mm:ss, and
     * caches it. A failure or a zero duration becomes "", and that empty value is cached too, so
     * the file is not parsed again until its size or time changes.
     */
    public static String formatDuration(File file) {
        String cacheKey = file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
        String cached = durationCache.get(cacheKey);
        if (cached != null) return cached;

        long durationMs = file.getName().toLowerCase(java.util.Locale.US).endsWith(".vmd")
                ? vmdDurationMs(file)
                : audioDurationMs(file);
        // Example: 181000 ms gives 181 s, shown as "03:01". Minutes are not wrapped into hours, so
        // 3725000 ms shows as "62:05".
        String value = durationMs > 0
                ? String.format(java.util.Locale.US, "%02d:%02d",
                (durationMs / 1000) / 60, (durationMs / 1000) % 60)
                : "";
        // The map is cleared before the put, so it never holds more than 513 entries.
        if (durationCache.size() > 512) durationCache.clear();
        durationCache.put(cacheKey, value);
        return value;
    }

    /**
     * Returns the duration in milliseconds from the media metadata, or -1 when the key is missing
     * or any step throws. The retriever is released in every case.
     */
    private static long audioDurationMs(File file) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? -1 : Long.parseLong(value);
        } catch (Exception e) {
            Log.w(TAG, "audioDurationMs failed: " + file, e);
            return -1;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    // 依次扫描骨骼/表情/镜头关键帧段，取最大帧号，按 30fps 换算为毫秒
    public static long vmdDurationMs(File file) {
        // Reads the whole file into memory, then walks three keyframe tables that start at byte
        // 50. Each table is a 4-byte count followed by fixed-size records. The largest frame
        // number seen becomes milliseconds at 30 frames per second.
        try {
            int size = (int) file.length();
            byte[] data = new byte[size];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n <= 0) break;
                    read += n;
                }
                // A short read or a file under 54 bytes (offset 50 plus one 4-byte count) gives -1
                // before any parsing.
                if (read < data.length || size < 54) return -1;
            }
            int pos = 50;
            long maxFrame = 0;
            // Each pair is {record size, offset of the frame number inside a record}; the first
            // value is the stride and the second is added to each record's start.
            int[][] sections = new int[][]{
                    {111, 15},
                    {23, 15},
                    {61, 0}
            };
            for (int[] section : sections) {
                if (pos + 4 > size) break;
                // The count is masked to unsigned, so a high-bit value becomes a large positive
                // number that the bound check below rejects.
                long count = readLittleEndianInt(data, pos) & 0xffffffffL;
                pos += 4;
                // Stops before a table that would run past the end of the data. Frames from
                // earlier tables still count, so a file cut short inside the camera table still
                // reports the bone and facial length.
                if (count < 0 || count > (size - pos) / section[0]) break;
                for (int i = 0; i < (int) count; i++) {
                    // The frame is read as a signed int, so a value with the high bit set is
                    // negative and can never raise maxFrame.
                    long frame = readLittleEndianInt(data, pos + i * section[0] + section[1]);
                    if (frame > maxFrame) maxFrame = frame;
                }
                pos += (int) count * section[0];
            }
            // Example: a max frame of 5430 gives 5430 * 1000 / 30 = 181000 ms. A file whose
            // largest frame is 0 gives -1, which shows as no duration.
            return maxFrame > 0 ? (maxFrame * 1000L / 30L) : -1;
        } catch (Exception e) {
            Log.w(TAG, "vmdDurationMs failed: " + file, e);
            return -1;
        }
    }

    /**
     * Assembles a signed 32-bit int from four bytes, low byte first; bytes 01 00 00 00 give 1. The
     * caller must ensure offset + 3 is inside the array.
     */
    public static int readLittleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xff)
                | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16)
                | ((data[offset + 3] & 0xff) << 24);
    }

    public final void rebuildGroups() {
        // Every row is inflated again from scratch. Callers rely on this after the file lists
        // change so that the spinners pick up the new candidates.
        if (groupContainer == null) return;
        groupContainer.removeAllViews();

        // 分组排序:selected→top,pinned(非 selected)→紧随 top,剩余在底。
        // 无一被选则自动选中第 0 条
        boolean anySelected = false;
        for (DanceItem g : groups) if (g.selected) { anySelected = true; break; }
        // When no group is selected, the first stored group is marked selected in place. This
        // changes the model but does not set dirty.
        if (!anySelected && !groups.isEmpty()) groups.get(0).selected = true;
        // 计算渲染顺序
        java.util.ArrayList<Integer> order = new java.util.ArrayList<>();
        // Three passes give the display order. For A(pinned), B(selected), C, the order is B, A,
        // C; list order is kept within each band.
        for (int i = 0; i < groups.size(); i++) if (groups.get(i).selected) order.add(i);
        for (int i = 0; i < groups.size(); i++) if (groups.get(i).pinned && !groups.get(i).selected) order.add(i);
        for (int i = 0; i < groups.size(); i++) if (!groups.get(i).pinned && !groups.get(i).selected) order.add(i);
        for (int idx = 0; idx < order.size(); idx++) {
            // g is the index into groups and not the display position, so listeners built with g
            // always reach the same group whatever the sort order.
            final int g = order.get(idx);
            final boolean isLast = idx == order.size() - 1;
            DanceItem group = groups.get(g);
            View item = LayoutInflater.from(getContext())
                    .inflate(R.layout.mmd_dance_group_item, groupContainer, false);

            // selected:高亮框 + 单选借 radio_select 的 CheckBox
            View groupRoot = item.findViewById(R.id.group_root);
            if (group.selected) groupRoot.setBackgroundResource(R.drawable.mmd_group_selected_border);
            else groupRoot.setBackground(null);
            CheckBox radio = item.findViewById(R.id.radio_select);
            radio.setChecked(group.selected);
            // The per-row checkbox acts as a radio button; its listener gets the group and the box
            // so it can change the selection.
            radio.setOnClickListener(new CheckBoxClickListener(this, group, radio));

            EditText etName = item.findViewById(R.id.et_group_name);
            etName.setText(group.name != null ? group.name : "");
            // 监听名称改动,回写到分组
            etName.addTextChangedListener(new TextChangeWatcher(group));

            // pin 按钮:选中态反映 pinned
            ImageButton btnPin = item.findViewById(R.id.btn_pin);
            btnPin.setSelected(group.pinned);
            btnPin.setOnClickListener(new ActionClickListener(this, 0, group));

            ImageButton btnDel = item.findViewById(R.id.btn_delete);
            // The delete listener gets the model index, so a row removes the right group even when
            // it is shown out of order.
            final int delGroupIndex = g;
            btnDel.setOnClickListener(new com.alvaza.browser.live2d.ActionClickListener(delGroupIndex, 1, this));

            Spinner spVmd = item.findViewById(R.id.spinner_vmd);
            // 候选按当前分组音频做优先排序,再在首位插入「无」
            String audioName = resolveAudioName(group);
            // Each VMD spinner sorts its candidates by the group's current audio (see
            // resolveAudioName), then puts the "none" entry at position 0, which selectByValue
            // uses as its fallback.
            spVmd.setAdapter(new SpinnerItemAdapter(getContext(),
                    withNoneOption(PmxSorter.sortWithPriority(audioName, vmdFiles))));
            spVmd.setOnItemSelectedListener(new SpinnerSelectListener(this, g, spVmd));
            // 按保存值恢复选中项
            selectByValue(spVmd, group.vmdPath);

            Spinner spCameraVmd = item.findViewById(R.id.spinner_camera_vmd);
            spCameraVmd.setAdapter(new SpinnerItemAdapter(getContext(),
                    withNoneOption(PmxSorter.sortWithPriority(audioName, cameraVmdFiles))));
            spCameraVmd.setOnItemSelectedListener(new PrimarySlotSpinnerListener(this, g, spCameraVmd));
            selectByValue(spCameraVmd, group.cameraVmdPath);

            Spinner spFacialVmd = item.findViewById(R.id.spinner_facial_vmd);
            spFacialVmd.setAdapter(new SpinnerItemAdapter(getContext(),
                    withNoneOption(PmxSorter.sortWithPriority(audioName, facialVmdFiles))));
            spFacialVmd.setOnItemSelectedListener(new SecondarySlotSpinnerListener(this, g, spFacialVmd));
            selectByValue(spFacialVmd, group.facialVmdPath);

            Spinner spAudio = item.findViewById(R.id.spinner_audio);
            spAudio.setAdapter(new SpinnerItemAdapter(getContext(), withNoneOption(audioFiles)));
            // The audio listener also holds the three VMD spinners, since a change of audio
            // changes how their candidates are ordered.
            spAudio.setOnItemSelectedListener(new CascadingSpinnerListener(this, g, spAudio, spVmd, spCameraVmd, spFacialVmd));
            selectByValue(spAudio, group.audioPath);

            // 末分组隐藏 divider
            View divider = item.findViewById(R.id.group_divider);
            // Hides the divider only on the last row shown, which can differ from the last group
            // in the list.
            if (isLast && divider != null) divider.setVisibility(View.GONE);

            groupContainer.addView(item);
        }
    }

    public static String appendSuffix(String base, String suffix) {
        // Example: ("dance", "03:01") gives "dance-03:01", while ("dance", "") or a null suffix
        // gives "dance".
        return suffix != null && !suffix.isEmpty() ? base + "-" + suffix : base;
    }

    /** 智能选择参考:取该分组当前 audioPath 对应的 audioFiles 项 filePath(按 name 匹配);
     *  无音频或未配时返 "" */
    public final String resolveAudioName(DanceItem group) {
        // Matches the stored audio name against audioFiles and returns that entry's folder path.
        // An unset audio, or a name no longer found after a rescan, gives "".
        if (group == null || group.audioPath == null || group.audioPath.isEmpty()) return "";
        for (FileEntry fe : audioFiles) {
            if (fe.name.equals(group.audioPath)) return fe.filePath;
        }
        return "";
    }

    /** 根据保存的值(FileEntry.name)反查下拉位置恢复选择。
     *  value 为空或 name 已不在当前 adapter 时选第 0 项(无) */
    public static void selectByValue(Spinner sp, String value) {
        // Restores a spinner from a saved FileEntry name and starts at 1 so the "none" entry can
        // never match. A null or empty value, or a name that has been deleted, selects position 0.
        // setSelection is called with animation off.
        android.widget.Adapter adapter = sp.getAdapter();
        int idx = 0;
        if (value != null && !value.isEmpty() && adapter != null) {
            // The first entry with an equal name wins, so of two files with the same name in
            // different folders only the earlier one can be restored.
            for (int i = 1; i < adapter.getCount(); i++) {
                FileEntry it = (FileEntry) adapter.getItem(i);
                if (it != null && value.equals(it.name)) { idx = i; break; }
            }
        }
        sp.setSelection(idx, false);
    }

    /** 取指定位置的 FileEntry.name;位置越界或无条目时返回 "" */
    public static String getSelectedPath(Spinner sp, int pos) {
        // The name at pos is returned, and it is what groups store as their paths. A missing
        // adapter, a position out of range or a null item gives "", and "" is also the name of the
        // "none" entry.
        android.widget.Adapter adapterS = sp.getAdapter();
        if (adapterS == null || pos < 0 || pos >= adapterS.getCount()) return "";
        FileEntry selected = (FileEntry) adapterS.getItem(pos);
        return selected != null ? selected.name : "";
    }

    public static void bindSpinner(MMDDancePopupView view, Spinner sp, ArrayList<FileEntry> items, String sel) {
        // Replaces the adapter with a fresh one that has "none" first, then restores the saved
        // value against it.
        sp.setAdapter(new SpinnerItemAdapter(view.getContext(), view.withNoneOption(items)));
        selectByValue(sp, sel);
    }

    /**
     * Builds a new list so the caller's list is never changed. The "none" entry has an empty name
     * and path, so the adapter shows no second line for it.
     */
    public final ArrayList<FileEntry> withNoneOption(ArrayList<FileEntry> items) {
        ArrayList<FileEntry> result = new ArrayList<>();
        result.add(new FileEntry(getContext().getString(R.string.mmd_none), ""));
        result.addAll(items);
        return result;
    }

    public final void showMotionManager(boolean manageMusic) {
        // The manager popup lets touches pass through and draws no shadow.
        PopupInfo info = new PopupInfo();
        info.isTouchThrough = true;
        info.hasShadowBg = Boolean.FALSE;
        BasePopupView popup = new MotionManagerPopup(getContext(), manageMusic);
        popup.popupInfo = info;
        popup.show();
    }

    /** 更新待机动作 Spinner 显示：单个名字 / 多选用 " · " 拼接（如 "特殊舞蹈 · 大爆发"） */
    public final void updateIdleLabel() {
        // The spinner always holds one entry. Its text is the joined selections, or the "none"
        // string when nothing is chosen. With more than one selection the second line shows a hint
        // built from the count; with zero or one it stays empty and is hidden.
        idleItems.clear();
        String mainText;
        String pathHint = "";
        if (idleSelections.isEmpty()) {
            // 未选时显示「无」
            mainText = getContext().getString(R.string.mmd_none);
        } else {
            // 用点分隔
            mainText = android.text.TextUtils.join(" · ", idleSelections);
            // 多选时补一行提示（仅当前选中 >1 项）
            if (idleSelections.size() > 1) {
                // The count is passed as a format argument to the string resource.
                pathHint = getContext().getString(R.string.mmd_idle_multi_cycle_hint, idleSelections.size());
            }
        }
        // pathHint 作为 relativePath 填入，复用现有 item 布局显示为小字（SpinnerItemAdapter bindView 自动显示）
        idleItems.add(new FileEntry(mainText, pathHint));
        // Needed because the adapter wraps idleItems directly, and clearing and refilling it
        // otherwise would not redraw the spinner.
        idleAdapter.notifyDataSetChanged();
    }

    /** 待机动作多选弹窗：已选项在前、未选项在后的复选列表 */
    public class IdleMultiSelectPopup extends CenterPopupView {
        /**
         * Reference to the outer dialog for listeners that need to reach its state, such as
         * idleSelections and updateIdleLabel.
         */
        public final MMDDancePopupView owner = MMDDancePopupView.this;
        public IdleMultiSelectPopup(Context context) { super(context); }

        @Override public final int getImplLayoutId() { return R.layout.mmd_idle_multi_select_popup; }

        @Override public final void onCreate() {
            super.onCreate();
            findViewById(R.id.btn_idle_popup_cancel).setOnClickListener(new PopupActionListener(this, 0));
            findViewById(R.id.btn_idle_popup_confirm).setOnClickListener(new PopupDismissListener(this, 0));
            rebuildRows();
        }

        public final View createRow(LayoutInflater inflater, FileEntry fe) {
            View row = inflater.inflate(R.layout.mmd_idle_multi_row, null);
            CheckBox cb = row.findViewById(R.id.idle_row_check);
            TextView tvName = row.findViewById(R.id.idle_row_name);
            TextView tvPath = row.findViewById(R.id.idle_row_path);
            // Checked state comes from the outer idleSelections, matched by name.
            cb.setChecked(idleSelections.contains(fe.name));
            tvName.setText(appendSuffix(fe.name, fe.durationText));
            String relPath = fe.relativePath != null ? fe.relativePath : "";
            // Paths longer than 40 characters become the first 20, "..." and the last 15. A
            // 60-character path shows as 38 characters.
            if (relPath.length() > 40) relPath = relPath.substring(0, 20) + "..." + relPath.substring(relPath.length() - 15);
            if (relPath.isEmpty()) tvPath.setVisibility(View.GONE);
            else { tvPath.setText(relPath); tvPath.setVisibility(View.VISIBLE); }
            row.setOnClickListener(new SelectionToggleListener(this, fe));
            return row;
        }

        /**
         * Rows come only from vmdFiles, so an idle name under the 100 KB limit or no longer on
         * disk gets no row. Selected names come first in selection order, then the rest in scan
         * order.
         */
        public final void rebuildRows() {
            LinearLayout root = findViewById(R.id.idle_row_container);
            root.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // 已选行：按 idleSelections 的相对顺序排列
            for (String sel : idleSelections) {
                // Only the first file with the selected name gets a row. The second loop skips
                // every file with a selected name, so duplicates of a selected name are not shown.
                for (FileEntry fe : vmdFiles) {
                    if (fe.name.equals(sel)) {
                        root.addView(createRow(inflater, fe));
                        break;
                    }
                }
            }
            // 未选行：剩余的
            for (FileEntry fe : vmdFiles) {
                // contains is a linear search, so building the rows costs about the number of
                // files times the number of selections.
                if (!idleSelections.contains(fe.name)) {
                    root.addView(createRow(inflater, fe));
                }
            }
        }
    }

    /** 动作/音乐管理子弹窗：列出动作或音频文件，支持删除。
     *  共用一个布局，根据 manageMusic 切换标题与文件类型 */
    public class MotionManagerPopup extends CenterPopupView {
        /**
         * Chooses the title and whether the entries are audio or VMD files; both the first fill
         * and the refill after a delete use it.
         */
        public final boolean manageMusic;
        public final ArrayList<MmdManager.MotionEntry> entries = new ArrayList<>();
        /**
         * Set only by a successful delete, and read in onDismiss to decide whether the outer
         * dialog must be refreshed.
         */
        public boolean changed = false;  // 删除/清空后，关闭子弹窗时需要刷新下拉
        public MotionManagerPopup(Context context, boolean m) {
            super(context);
            this.manageMusic = m;
        }
        @Override public final int getImplLayoutId() { return R.layout.mmd_motion_manager_popup; }
        @Override public final void applyLightTheme() {
            centerPopupContainer.setBackground(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        @Override public final int getMaxWidth() {
            return Math.min(getContext().getResources().getDisplayMetrics().widthPixels, 1080);
        }

        @Override public final void onCreate() {
            super.onCreate();
            ((TextView) findViewById(R.id.tv_motion_mgr_title))
                    .setText(manageMusic ? R.string.mmd_manage_music : R.string.mmd_manage_motion);
            findViewById(R.id.btn_motion_mgr_close).setOnClickListener(new PopupClickListener(this, 0));
            findViewById(R.id.btn_motion_mgr_clear).setOnClickListener(new PopupActionListener(this, 1));
            // 填充数据
            entries.clear();
            // Reads the manager's current lists without a rescan, so they reflect the outer
            // dialog's last scanFiles.
            entries.addAll(manageMusic ? MmdManager.getAudioEntries() : MmdManager.getVmdEntries());
            refreshRows();
        }

        /**
         * Redraws every row from entries. The empty hint shows only when the list has nothing.
         * Each row shows name and duration, then size and the motion-relative path.
         */
        public final void refreshRows() {
            LinearLayout container = findViewById(R.id.motion_mgr_container);
            container.removeAllViews();
            View emptyTip = findViewById(R.id.tv_motion_mgr_empty);
            emptyTip.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Read once per refresh so every row's relative path uses the same base.
            final String basePath = MmdManager.getMotionDir().getAbsolutePath();
            for (MmdManager.MotionEntry entry : entries) {
                View row = inflater.inflate(R.layout.mmd_motion_manager_row, container, false);
                TextView tvName = row.findViewById(R.id.motion_mgr_row_name);
                String dur = formatDuration(entry.file);
                tvName.setText(appendSuffix(entry.name, dur));
                TextView tvPath = row.findViewById(R.id.motion_mgr_row_path);
                // Unlike the spinner rows, these always show the size, even for a zero-length
                // file.
                tvPath.setText(FileUtils.formatFileSize(entry.file.length()) + " · " + relativeMotionPath(entry.file, basePath));
                MmdManager.MotionEntry fe = entry;
                row.findViewById(R.id.motion_mgr_row_delete).setOnClickListener(new DeleteConfirmListener(this, fe));
                container.addView(row);
            }
        }

        /**
         * Tries every file even if an earlier one fails. A null or missing file is skipped without
         * a log, and a failed or throwing delete is logged. If no file at all is deleted, a toast
         * is shown and the lists stay as they are.
         */
        public final void deleteFiles(File... files) {
            // 任一文件删除成功即视为 changed；全部失败则提示
            boolean anyDeleted = false;
            // The loop does not stop after the first success, so for a group of related files each
            // one gets its own attempt.
            for (File f : files) {
                try {
                    if (f != null && f.exists() && f.delete()) anyDeleted = true;
                    else if (f != null && f.exists()) Log.w(TAG, "MotionManagerPopup: 删除失败 " + f);
                } catch (Exception e) { Log.w(TAG, "MotionManagerPopup: 删除异常 " + f, e); }
            }
            if (!anyDeleted) {
                Toast.makeText(getContext(), R.string.mmd_delete_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only after a real deletion: marks the change, rescans the manager and refills the
            // rows from the new lists.
            changed = true;
            MmdManager.rescanMotions();
            entries.clear();
            entries.addAll(manageMusic ? MmdManager.getAudioEntries() : MmdManager.getVmdEntries());
            refreshRows();
        }

        /** 弹出确认框，确认后执行 onOk */
        public final void showConfirm(String msg, Runnable onOk) {
            // Builds a confirm popup with an empty title and only the confirm action wired. The
            // popup lets touches pass through and draws no shadow.
            Context context = getContext();
            PopupInfo info = new PopupInfo();
            info.isTouchThrough = true;
            info.hasShadowBg = Boolean.FALSE;
            // onOk is wrapped so the confirm popup can call it through its listener field.
            SeqCompletionCallback confirm = new SeqCompletionCallback(onOk);
            ConfirmPopupView p = new ConfirmPopupView(context, 0);
            p.setTitleContent("", msg, null);
            p.cancelText = null;
            p.confirmText = null;
            p.cancelListener = null;
            // Only confirm runs onOk; cancel has no listener, so dismissing changes nothing.
            p.confirmListener = confirm;
            p.hideCancel = false;
            p.popupInfo = info;
            p.show();
        }

        /** 有删除动作时，关闭后刷新主弹窗的文件列表、分组下拉与待机下拉 */
        @Override public final void onDismiss() {
            super.onDismiss();
            // Rescan first, then rebuild the rows and the idle label, because both read the
            // candidate lists that scanFiles refills.
            if (changed) {
                scanFiles();
                rebuildGroups();
                updateIdleLabel();
            }
        }
    }

    /**
     * Adapter shared by every spinner here. The closed view and the drop-down rows use the same
     * two-line layout, built by bindView.
     */
    public static final class SpinnerItemAdapter extends ArrayAdapter<FileEntry> {
        public final LayoutInflater inflater;
        public final int layoutRes;

        public SpinnerItemAdapter(Context context, java.util.List<FileEntry> items) {
            super(context, R.layout.mmd_spinner_item, items);
            this.inflater = LayoutInflater.from(context);
            this.layoutRes = R.layout.mmd_spinner_item;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        /**
         * View-holder pattern: a new view stores its two text views in its tag, and a reused
         * convertView must carry that tag. The first line is the name plus duration. The second
         * line is hidden when relativePath is empty, and it shows the size before the path only
         * when the size is known.
         */
        public final View bindView(int position, View convertView, ViewGroup parent) {
            SpinnerItemViewHolder holder;
            View view = convertView;
            // A view is inflated only when there is none to reuse; the lookups are cached so
            // scrolling skips findViewById.
            if (view == null) {
                view = inflater.inflate(layoutRes, parent, false);
                holder = new SpinnerItemViewHolder();
                holder.nameView = view.findViewById(R.id.spinner_name);
                holder.pathView = view.findViewById(R.id.spinner_path);
                view.setTag(holder);
            } else {
                // Relies on every convertView coming from this adapter, since only those carry the
                // holder tag.
                holder = (SpinnerItemViewHolder) view.getTag();
            }

            FileEntry item = getItem(position);
            if (item != null) {
                holder.nameView.setText(appendSuffix(item.name, item.durationText));
                String path = item.relativePath;
                if (path == null || path.isEmpty()) {
                    holder.pathView.setVisibility(View.GONE);
                } else {
                    // 第二行显示文件大小(已知时) + 相对路径
                    String sizeStr;
                    // A size of 0 means unknown (for example, the "none" entry and the idle
                    // label), so only the path is shown.
                    if (item.fileSize > 0) {
                        sizeStr = FileUtils.formatFileSize(item.fileSize) + " · " + path;
                    } else {
                        sizeStr = path;
                    }
                    holder.pathView.setText(sizeStr);
                    holder.pathView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        public static final class SpinnerItemViewHolder {
            public TextView nameView;
            public TextView pathView;
        }
    }

    // 跳舞配置页下拉框用：显示名 / 相对 motion/ 路径 / 时长 / 文件夹绝对路径 / 文件大小（字节）。
    // 第二行由 relativePath + fileSize 拼装，文件夹路径经 getFolderName() 暴露给排序。
    public static final class FileEntry implements PmxSorter.PmxEntry {
        /**
         * Display name and the value stored in groups and idle selections; matching is done by
         * this string alone.
         */
        public final String name;
        public final String relativePath;   // 例 "motion/camera/springsun.vmd"；下拉框第二行内容显示
        public final String durationText;
        public final String filePath;       // 所在文件夹路径，例 ".../motion/camera"
        /**
         * File length in bytes from the scan; both two-argument constructor paths leave it 0.
         */
        public final long fileSize;         // 字节数；0=未知
        /**
         * Short form for entries that are not files, such as the "none" option and the idle label:
         * no duration, no folder and size 0.
         */
        public FileEntry(String n, String p) { this(n, p, "", "", 0); }
        public FileEntry(String n, String p, String dur, String fp, long sz) {
            name = n; relativePath = p; durationText = dur; fileSize = sz; filePath = fp;
        }
        /**
         * These getters expose name, folder and size to PmxSorter's priority sort.
         */
        @Override public final String getDisplayName() { return name; }
        @Override public final String getFolderName() { return filePath; }
        @Override public final long getFileSize() { return fileSize; }
        /**
         * Returns only the name, which is what ArrayAdapter uses when it is not given a custom
         * view.
         */
        @Override public final String toString() { return name; }
    }

}
