/*
 * Rotates the model shown on the first screen (slot 0) through a list of candidates and stores
 * each choice in shared preferences. Every trigger ends in advance: the main-thread tick,
 * screen-off and boot calls, double taps and motion-end reports. advance picks the candidate after
 * the current one and hands it to publishModel. publishModel writes the selection, bumps a
 * sequence counter, and either notifies the registered callbacks or keeps the name for
 * consumePendingDirName. The timer runs only while at least one callback is registered.
 * scheduleTick reruns after every mode, interval or callback change, so the single pending tick
 * always matches the current settings.
 */
package com.alvaza.browser.live2d;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.activity.n_2;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.PmxFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Live2D 模型轮播。
 * <p>
 * 模式：
 * MODE_OFF        固定首屏模型，不轮播；
 * MODE_INTERVAL   自己 Handler 定时轮播；
 * MODE_SCREEN_OFF 熄屏时轮播（由外部调用 {@link #advanceOnScreenOff()}）；
 * MODE_MOTION_END 动作播放完成后轮播（Handler 每秒轮询回调，
 * 或 {@link #reportMotionEndReached(boolean)} 上报完成，且距上次切换至少 10 秒）。
 * <p>
 * 候选列表 = 用户在轮播页勾选的 {@code selectedDirNames} 中可用的项；为空则候选 = 扫描全部 L2D 文件夹
 * + 全部 MMD 模型。切换时模型类型跟随目标，切完即写入首屏位置。
 */
public final class Live2dCarousel {

    private static final String TAG = "Live2D_Carousel";

    /**
     * These values are stored as ints under PREF_MODE, so changing them would reinterpret modes
     * already saved on the device.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_INTERVAL = 1;
    public static final int MODE_SCREEN_OFF = 2;
    public static final int MODE_MOTION_END = 3;

    /**
     * Bounds for the INTERVAL period; clampIntervalSeconds applies them both when reading and when
     * writing the preference.
     */
    private static final int DEFAULT_INTERVAL_SECONDS = 15;
    private static final int MIN_INTERVAL_SECONDS = 3;
    private static final int MAX_INTERVAL_SECONDS = 3600;

    /**
     * Both folder scans reuse their last result for 60 seconds of elapsedRealtime, so repeated
     * ticks do not hit the file system each time.
     */
    private static final long SCAN_CACHE_MS = 60_000L;

    /**
     * Preference keys, all read and written through LauncherFlags.getPrefs().
     */
    private static final String PREF_MODE = "live2d_carousel_mode";
    private static final String PREF_INTERVAL_SECONDS = "live2d_carousel_interval_seconds";
    private static final String PREF_SELECTED = "live2d_carousel_models";
    private static final String PREF_DEFAULT_DIR = "live2d_carousel_default_dir";
    private static final String PREF_DEFAULT_TYPE = "live2d_carousel_default_type";
    private static final String PREF_BOOT_SWAP_SEEDED = "live2d_carousel_boot_swap_seeded";
    private static final String PREF_DOUBLE_TAP = "live2d_carousel_double_tap";

    /** 没有回调注册时切换到的模型，等待 {@link #consumePendingDirName()} 取走。 */
    private static String sPendingDirName;
    /**
     * sAdvanceSeq counts every publishModel call, including restores to the default model, so a
     * caller can compare values to spot a switch. sLastSwitchAt is the elapsedRealtime of the last
     * switch or callback registration and gates motion-end advances.
     */
    private static int sAdvanceSeq;
    private static long sLastSwitchAt;

    // 双击判定用的上一次抬起时间与位置
    private static long sLastTapAt;
    private static float sLastTapX;
    private static float sLastTapY;

    /** 本进程内是否已执行过启动换模。 */
    private static boolean sBootSwapDone;

    public interface Callback {
        /** 模型被轮播切换后回调。参数是本次新切入的首屏模型键。 */
        void onCarouselModelAdvanced(String dirName);

        /** MODE_MOTION_END 下每秒轮询一次；参数表示是否为本轮切换后的第一次轮询。 */
        void onCarouselMotionEndPoll(boolean isFirst);
    }

    // 已注册的回调；为空时不启动定时。
    private static final ArrayList<Callback> sCallbacks = new ArrayList<>(2);
    // 主线程 Handler，负责定时推进；最后一个回调注销时清掉挂起的定时。
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static final long MOTION_POLL_INTERVAL_MILLIS = 1000L;
    private static final long MIN_MOTION_MODE_MILLIS = 10_000L;
    /**
     * Cleared on each switch and on each callback registration, so the next MOTION_END poll
     * reports isFirst as true exactly once per switch.
     */
    private static boolean sMotionSequenceStarted;
    /**
     * In MOTION_END mode the tick only polls the callbacks, which decide when the motion is done
     * and report back. In any other mode it advances directly. The callbacks are copied first so a
     * callback can add or remove itself during the loop. It always reschedules itself at the end,
     * and scheduleTick decides whether another tick is posted.
     */
    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            if (getMode() == MODE_MOTION_END) {
                boolean first = !sMotionSequenceStarted;
                sMotionSequenceStarted = true;
                ArrayList<Callback> snapshot = new ArrayList<>(sCallbacks);
                for (Callback cb : snapshot) {
                    try {
                        cb.onCarouselMotionEndPoll(first);
                    } catch (Throwable t) {
                    }
                }
            } else {
                String picked = advance();
                Log.d(TAG, "tick mode=" + getMode() + " advance=" + picked
                        + " firstScreenSwitchable=" + isFirstScreenSwitchable()
                        + " current=" + currentFirstScreenDirName()
                        + " candN=" + resolveCandidateDirNames().size()
                        + " cbN=" + sCallbacks.size());
            }
            scheduleTick();
        }
    };

    // Live2D 文件夹扫描缓存
    private static List<String> sScanCache;
    private static long sScanCacheAt;

    // MMD 全量扫描缓存
    private static List<String> sMmdScanCache;
    private static long sMmdScanAt;

    private Live2dCarousel() {
    }

    /**
     * Registering restarts the motion-end clock, so with a single callback the first motion-end
     * advance can come no sooner than 10 seconds after registration. Duplicate and null callbacks
     * are ignored without rescheduling.
     */
    public static void addCallback(Callback cb) {
        if (cb != null && !sCallbacks.contains(cb)) {
            sCallbacks.add(cb);
            Log.d(TAG, "addCallback cbN=" + sCallbacks.size());
            sLastSwitchAt = SystemClock.elapsedRealtime();
            sMotionSequenceStarted = false;
            scheduleTick();
        }
    }

    /**
     * 立即推进一格（忽略 mode）。返回新首屏模型名，无切换返回 null。
     */
    public static String advance() {
        // Order matters here: the slot must be switchable, a different next candidate must exist,
        // and n_2.L must accept the target's resolved type before anything is written. Any failing
        // step returns null and leaves the preferences untouched.
        if (!isFirstScreenSwitchable()) return null;
        String current = currentFirstScreenDirName();
        String next = nextCandidateDirName(current);
        if (next == null || next.equals(current)) return null;
        if (!n_2.L(resolveModelType(next))) return null;
        publishModel(next);
        return next;
    }

    /**
     * 每个进程只执行一次，且仅在 {@link #MODE_SCREEN_OFF} 下生效：
     * 尚未写入 {@link #PREF_BOOT_SWAP_SEEDED} 时只写入该标记，不切换；之后的启动推进一格。
     */
    public static void advanceOnBoot() {
        // The flag is set before the mode check, so a boot in any other mode also uses up this
        // process's one chance.
        if (sBootSwapDone) return;
        sBootSwapDone = true;

        if (getMode() != MODE_SCREEN_OFF) return;

        // The first qualifying boot only plants the flag. Every later process start in SCREEN_OFF
        // mode then advances one step.
        boolean alreadySeeded = LauncherFlags.getPrefs().getBoolean(PREF_BOOT_SWAP_SEEDED, false);
        if (!alreadySeeded) {
            LauncherFlags.getPrefs().edit().putBoolean(PREF_BOOT_SWAP_SEEDED, true).apply();
            return;
        }
        advance();
    }

    /**
     * 双击推进一格。在 {@link MotionEvent#ACTION_UP} 上自判双击：时间阈值为
     * {@link ViewConfiguration#getDoubleTapTimeout}，位置阈值为 40dp；判定成功后重置起点，
     * 第三击重新起算。
     */
    public static void advanceOnDoubleTap(MotionEvent ev) {
        if (ev == null || !isDoubleTapEnabled()) return;
        if (ev.getAction() != MotionEvent.ACTION_UP) return;

        long now = SystemClock.uptimeMillis();
        float x = ev.getX();
        float y = ev.getY();
        // The slop is 40dp in pixels; at a density of 2.75, for example, taps may be up to 110px
        // apart on each axis.
        float slop = 40f * Resources.getSystem().getDisplayMetrics().density;
        boolean matched = sLastTapAt > 0
                && (now - sLastTapAt) <= ViewConfiguration.getDoubleTapTimeout()
                && Math.abs(x - sLastTapX) <= slop
                && Math.abs(y - sLastTapY) <= slop;
        // A matched pair zeroes the start time, so a third tap cannot pair with the second and
        // begins a new pair instead.
        sLastTapAt = matched ? 0 : now;
        sLastTapX = x;
        sLastTapY = y;

        if (matched) advance();
    }

    /**
     * 熄屏时调用；仅 {@link #MODE_SCREEN_OFF} 下推进。
     */
    public static void advanceOnScreenOff() {
        if (getMode() != MODE_SCREEN_OFF) return;
        advance();
    }

    /** 取走并清空待切换的模型名；没有则返回 null。 */
    public static String consumePendingDirName() {
        // Reading also clears the value, so each pending name is handed out at most once.
        String consumed = sPendingDirName;
        sPendingDirName = null;
        return consumed;
    }

    private static String currentFirstScreenDirName() {
        // Prefers the slot 0 selection and falls back to the last-model preference. Any failure of
        // that fallback is reported as null.
        LAppDelegate.ScreenModelSelection selection =
                LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(0);
        if (selection != null && selection.dirName != null && !selection.dirName.isEmpty()) {
            return selection.dirName;
        }
        try {
            return LAppDelegate.getInstance().getLastModelDirNameFromPrefs();
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getAdvanceSeq() { return sAdvanceSeq; }

    // ── 首屏切换 ───────────────────────────────────────────────────────────────

    private static void publishModel(String dirName) {
        // The type is resolved again here rather than passed in, so restoreDefaultModel and
        // advance store the same value for the same name.
        int modelType = resolveModelType(dirName);
        // 写入首屏（slot 0）的模型选择。
        LAppDelegate.saveScreenModelSelectionToPrefs(0, dirName, modelType);

        // 同步写入选择器记录与上次模型记录。
        LAppDelegate.saveLastSelectedDirNameForSelectorToPrefs(dirName);
        try {
            LAppDelegate.getInstance().saveLastModelSelectionToPrefs(dirName, modelType);
        } catch (Throwable ignored) {
        }

        // The pending name is set first and cleared below when callbacks exist. As a result it
        // survives only when nobody is registered to receive the switch.
        sPendingDirName = dirName;
        sLastSwitchAt = SystemClock.elapsedRealtime();
        // Resetting the motion-end state starts the 10 second minimum and the first-poll flag
        // again for the new model.
        sMotionSequenceStarted = false;
        sAdvanceSeq++;

        if (!sCallbacks.isEmpty()) {
            // 有回调时直接通知，不保留待取的模型名。
            sPendingDirName = null;
            for (int i = 0; i < sCallbacks.size(); i++) {
                try {
                    sCallbacks.get(i).onCarouselModelAdvanced(dirName);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static void removeCallback(Callback cb) {
        if (cb != null && sCallbacks.remove(cb)) {
            Log.d(TAG, "removeCallback cbN=" + sCallbacks.size());
            // Once the last callback is gone, the pending tick is cancelled and the timer stops
            // until addCallback is called again.
            if (sCallbacks.isEmpty()) sHandler.removeCallbacks(sTick);
        }
    }

    /**
     * 上报动作播放完毕。仅在 {@code finished} 为 true、处于 {@link #MODE_MOTION_END}、
     * 且距上次切换已满 10 秒时，于主线程推进一格。
     */
    public static void reportMotionEndReached(boolean finished) {
        if (!finished) return;
        if (getMode() != MODE_MOTION_END) return;
        // The time check happens at report time, but the advance is posted to the main thread,
        // where advanceIfMotionEndMode checks the mode again before switching.
        if (SystemClock.elapsedRealtime() - sLastSwitchAt < MIN_MOTION_MODE_MILLIS) return;
        sHandler.post(Live2dCarousel::advanceIfMotionEndMode);
    }

    // ── 候选计算 ──────────────────────────────────────────────────────────────

    private static boolean isSwitchableModelKey(String key) {
        if (key == null || key.isEmpty()) return false;
        // Keys that pass n_2.H count as paths relative to the MMD folder and must name an existing
        // file, with '/' turned into the platform separator. All other keys must be existing
        // Live2D folders.
        if (n_2.H(key)) {
            try {
                return new File(MmdManager.getMmdDir(null),
                        key.replace('/', File.separatorChar)).isFile();
            } catch (Throwable t) {
                return false;
            }
        }
        return isLive2dDir(key);
    }

    private static boolean isLive2dDir(String dirName) {
        if (dirName == null || dirName.isEmpty()) return false;
        try {
            File dir = LAppLive2DManager.getLive2dModelDir(dirName);
            return dir != null && dir.isDirectory();
        } catch (Throwable t) {
            return false;
        }
    }

    // ── 扫描 ───────────────────────────────────────────────────────────────────

    private static List<String> scanAllLive2dDirNames() {
        long now = SystemClock.elapsedRealtime();
        // A cached list, even an empty one, is reused until 60 seconds pass. An exception during
        // the scan still caches whatever was collected before it.
        if (sScanCache != null && (now - sScanCacheAt) < SCAN_CACHE_MS) return sScanCache;

        ArrayList<String> result = new ArrayList<>();
        try {
            File root = LAppLive2DManager.getLive2dDir();
            File[] children = (root == null) ? null : root.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child == null || !child.isDirectory()) continue;
                    // The folder named "tmp" is always skipped, and so is any folder whose
                    // contents give type 0.
                    if ("tmp".equals(child.getName())) continue;
                    String name = child.getName();
                    if (name == null || name.isEmpty()) continue;
                    if (!isLive2dDir(name)) continue;
                    // 0 = 不是可识别的模型
                    if (resolveModelType(name) == 0) continue;
                    result.add(name);
                }
            }
        } catch (Throwable t) {
        }
        sScanCache = result;
        sScanCacheAt = now;
        return result;
    }

    private static List<String> scanAllMmdModelKeys() {
        long now = SystemClock.elapsedRealtime();
        // Same 60 second caching as the Live2D scan. Keys are paths relative to the MMD root, as
        // produced by PmxFiles.relativeToRoot.
        if (sMmdScanCache != null && (now - sMmdScanAt) < SCAN_CACHE_MS) return sMmdScanCache;

        ArrayList<String> result = new ArrayList<>();
        try {
            for (MmdManager.ModelEntry e : MmdManager.getModelEntries()) {
                if (e == null || e.file == null) continue;
                String key = PmxFiles.relativeToRoot(e.file);
                if (key == null || key.isEmpty()) continue;
                result.add(key);
            }
        } catch (Throwable t) {
        }
        sMmdScanCache = result;
        sMmdScanAt = now;
        return result;
    }

    // 模型类型：10 = MMD，3 = model3.json，2 = model.json，0 = 无法识别
    private static int resolveModelType(String dirName) {
        // The n_2.H check comes first, so such keys resolve to 10 without touching the Live2D
        // folders.
        if (n_2.H(dirName)) return 10;
        File modelDir = isLive2dDir(dirName) ? LAppLive2DManager.getLive2dModelDir(dirName) : null;
        String[] files = (modelDir == null) ? null : modelDir.list();
        if (files == null) return 0;
        boolean hasV2 = false;
        for (String f : files) {
            String lower = (f == null) ? "" : f.toLowerCase();
            // A model3.json file wins at once, even after a model.json was seen. For example,
            // [a.model.json, a.MODEL3.JSON] gives 3, because names are lower-cased first.
            if (lower.endsWith(".model3.json")) return 3;
            if (lower.endsWith(".model.json")) hasV2 = true;
        }
        return hasV2 ? 2 : 0;
    }

    // ── 定时 ───────────────────────────────────────────────────────────────────

    private static void scheduleTick() {
        // Any pending tick is removed first, so at most one tick is ever queued, however often
        // this is called.
        sHandler.removeCallbacks(sTick);
        if (sCallbacks.isEmpty()) {
            Log.d(TAG, "schedule: no callback registered, no timer");
            return;
        }
        int mode = getMode();
        if (mode == MODE_MOTION_END) {
            // 每秒轮询回调，由回调确认动作是否播完。
            sHandler.postDelayed(sTick, MOTION_POLL_INTERVAL_MILLIS);
            Log.d(TAG, "schedule: MOTION_END poll=" + MOTION_POLL_INTERVAL_MILLIS + "ms cbN=" + sCallbacks.size());
        } else if (mode == MODE_INTERVAL) {
            // Read through the clamp, so the default of 15 seconds becomes a 15000 ms delay.
            long interval = getIntervalSeconds() * 1000L;
            sHandler.postDelayed(sTick, interval);
            Log.d(TAG, "schedule: INTERVAL " + interval + "ms cbN=" + sCallbacks.size());
        } else {
            Log.d(TAG, "schedule: NO TIMER, mode=" + mode
                    + " (0=OFF 2=SCREEN_OFF, 这两种模式本来就不定时推进)");
        }
    }

    // ── Pref 写入 ─────────────────────────────────────────────────────────────

    public static int getMode() {
        // A missing value and any unknown stored int (for example 7) both read as SCREEN_OFF.
        int mode = LauncherFlags.getPrefs().getInt(PREF_MODE, MODE_SCREEN_OFF);
        if (!isValidMode(mode)) mode = MODE_SCREEN_OFF;
        return mode;
    }

    public static void setMode(int mode) {
        if (!isValidMode(mode)) mode = MODE_SCREEN_OFF;
        LauncherFlags.getPrefs().edit().putInt(PREF_MODE, mode).apply();
        Log.d(TAG, "setMode=" + mode + " interval=" + getIntervalSeconds());
        // The default is restored before rescheduling. Because getDefaultDirName falls back to the
        // current model, this changes nothing when no default was stored.
        if (mode == MODE_OFF) {
            // 关闭：恢复到用户设定的"默认模型"位置（未设置则保留当前首屏）。
            restoreDefaultModel();
        }
        scheduleTick();
    }

    public static int getIntervalSeconds() {
        int v = LauncherFlags.getPrefs().getInt(PREF_INTERVAL_SECONDS, DEFAULT_INTERVAL_SECONDS);
        // Clamped on read as well, so an out-of-range stored value becomes 3 or 3600: for example
        // 1 reads as 3 and 5000 as 3600.
        return clampIntervalSeconds(v);
    }

    public static void setIntervalSeconds(int seconds) {
        LauncherFlags.getPrefs().edit().putInt(PREF_INTERVAL_SECONDS, clampIntervalSeconds(seconds)).apply();
        Log.d(TAG, "setIntervalSeconds=" + clampIntervalSeconds(seconds) + " mode=" + getMode());
        scheduleTick();
    }

    public static Set<String> getSelectedDirNames() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        String raw = LauncherFlags.getPrefs().getString(PREF_SELECTED, "");
        if (raw == null || raw.isEmpty()) return out;
        // The list is stored comma-joined. Entries are trimmed, blank ones are dropped and
        // duplicates collapse, keeping first-seen order: "a, b,,a" gives [a, b].
        for (String part : raw.split(",")) {
            String trimmed = (part == null) ? "" : part.trim();
            if (!trimmed.isEmpty()) out.add(trimmed);
        }
        return out;
    }

    public static void saveSelectedDirNames(Collection<String> names) {
        // An empty collection removes the key. A collection holding only empty names stores "",
        // which getSelectedDirNames also reads as an empty set.
        if (names == null || names.isEmpty()) {
            LauncherFlags.getPrefs().edit().remove(PREF_SELECTED).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (name == null || name.isEmpty()) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(name);
        }
        LauncherFlags.getPrefs().edit().putString(PREF_SELECTED, sb.toString()).apply();
    }

    // ── 默认模型（轮播关闭时停留的模型）────────────────────────────────────

    /**
     * 获取"默认模型"文件夹名；未设置时返回当前首屏模型。
     * <p>轮播关闭（{@link #MODE_OFF}）时首屏切回这只。
     */
    public static String getDefaultDirName() {
        String stored = LauncherFlags.getPrefs().getString(PREF_DEFAULT_DIR, null);
        if (stored != null && !stored.isEmpty()) return stored;
        // 未设置：当前首屏即事实默认。
        return currentFirstScreenDirName();
    }

    /** 设定默认模型，同时记录其类型。 */
    public static void setDefaultDirName(String dirName) {
        if (dirName == null || dirName.isEmpty()) return;
        // Setting the stored name again returns early, so the stored type is not re-checked in
        // that case.
        if (dirName.equals(LauncherFlags.getPrefs().getString(PREF_DEFAULT_DIR, null))) return;
        int type = resolveModelType(dirName);
        LauncherFlags.getPrefs().edit()
                .putString(PREF_DEFAULT_DIR, dirName)
                .putInt(PREF_DEFAULT_TYPE,
                        n_2.L(type) ? type : 0)
                .apply();
        Log.d(TAG, "setDefaultDirName=" + dirName + " type=" + type);
    }

    /**
     * 把首屏切回默认模型；默认为空或已是当前首屏则不动。
     */
    public static void restoreDefaultModel() {
        String def = getDefaultDirName();
        if (def == null || def.isEmpty()) return;
        String current = currentFirstScreenDirName();
        if (def.equals(current)) {
            Log.d(TAG, "restoreDefault: already on " + def);
            return;
        }
        Log.d(TAG, "restoreDefault -> " + def);
        // Unlike advance, this publishes without checking whether slot 0 is switchable or whether
        // the default is a valid candidate.
        publishModel(def);
    }

    // ── 双击切换开关 ─────────────────────────────────────────────────────────

    /** 双击切换是否启用，默认开。 */
    public static boolean isDoubleTapEnabled() {
        return LauncherFlags.getPrefs().getBoolean(PREF_DOUBLE_TAP, true);
    }

    public static void setDoubleTapEnabled(boolean enabled) {
        LauncherFlags.getPrefs().edit().putBoolean(PREF_DOUBLE_TAP, enabled).apply();
    }

    /**
     * 当前首屏（slot 0）是否可被轮播替换：需有模型名，且其类型（记录的类型无效时按文件夹判定）
     * 为可切换类型。
     */
    public static boolean isFirstScreenSwitchable() {
        LAppDelegate.ScreenModelSelection sel =
                LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(0);
        if (sel == null || sel.dirName == null || sel.dirName.isEmpty()) return false;
        int type = sel.modelType;
        // A stored type that n_2.L rejects is re-derived from the folder contents, so a stale type
        // in the preferences does not block switching.
        if (!n_2.L(type)) {
            type = resolveModelType(sel.dirName);
        }
        return n_2.L(type);
    }

    private static void advanceIfMotionEndMode() {
        if (getMode() == MODE_MOTION_END) advance();
    }

    // ── 候选查询 ─────────────────────────────────────────────────────────────

    /**
     * 返回 {@code currentDir} 之后的下一个候选；首屏不可切换或候选不足 2 个时返回 null。
     * 与 {@link #advance} 同判据，但不切换不写首屏。
     */
    public static String peekNextDirName(String currentDir) {
        return nextCandidateDirName(currentDir);
    }

    private static String nextCandidateDirName(String currentDir) {
        if (!isFirstScreenSwitchable()) return null;
        List<String> candidates = resolveCandidateDirNames();
        if (candidates.size() < 2) return null;
        // A current name missing from the list gives index -1, so the first candidate is chosen.
        // With [A, B, C] and current C, (2 + 1) % 3 = 0 wraps to A.
        int idx = (currentDir == null) ? -1 : candidates.indexOf(currentDir);
        return candidates.get((idx + 1) % candidates.size());
    }

    private static List<String> resolveCandidateDirNames() {
        ArrayList<String> selected = new ArrayList<>();
        for (String key : getSelectedDirNames()) {
            if (isSwitchableModelKey(key)) selected.add(key);
        }
        // User-selected keys are used only if at least one still exists on disk. Otherwise every
        // scanned Live2D folder comes first, followed by every MMD key, and the order of the scans
        // decides the rotation order.
        if (!selected.isEmpty()) return selected;
        ArrayList<String> combined = new ArrayList<>(scanAllLive2dDirNames());
        combined.addAll(scanAllMmdModelKeys());
        return combined;
    }

    private static int clampIntervalSeconds(int v) {
        if (v < MIN_INTERVAL_SECONDS) return MIN_INTERVAL_SECONDS;
        if (v > MAX_INTERVAL_SECONDS) return MAX_INTERVAL_SECONDS;
        return v;
    }

    // 仅上述四种模式可保存，其余值回落为 MODE_SCREEN_OFF。
    private static boolean isValidMode(int mode) {
        return mode == MODE_OFF || mode == MODE_INTERVAL || mode == MODE_SCREEN_OFF
                || mode == MODE_MOTION_END;
    }
}
