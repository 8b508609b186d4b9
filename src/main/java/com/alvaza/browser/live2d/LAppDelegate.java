package com.alvaza.browser.live2d;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import androidx.activity.n_2;

import app.files.ToastUtils;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.live2d.framework.CubismFramework;
import com.alvaza.browser.live2d.framework.rendering.android.CubismRendererAndroid;
import com.alvaza.browser.live2dv2.utils.android.AccelHelper;
import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.PmxFiles;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LAppDelegate
{
    public static final int MODEL_TYPE_UNKNOWN = 0;
    public static final int MODEL_TYPE_MODEL2 = 2;
    public static final int MODEL_TYPE_MODEL3 = 3;
    public static final int MODEL_TYPE_MMD = 10;
    private static final int SOURCE_LAST = -1;

    private static final String PREF_LIVE2D_LAST_MODEL_NAME = "live2d_last_model_name";
    private static final String PREF_LIVE2D_LAST_MODEL_TYPE = "live2d_last_model_type";
    private static final String PREF_LIVE2D_SOUND_ENABLED = "live2d_sound_enabled";
    private static final String PREF_LIVE2D_MODEL_HIDDEN = "live2d_model_hidden";
    private static final String PREF_LIVE2D_MULTI_PERSON_ENABLED = "live2d_multi_person_enabled";
    private static final String PREF_LIVE2D_MODEL_PINNED = "live2d_model_pinned";
    private static final String PREF_LIVE2D_MODEL_ORDER = "live2d_model_order";
    private static final String PREF_LIVE2D_MODEL_SELECTOR_SPAN_COUNT = "live2d_model_selector_span_count";
    private static final String PREF_LIVE2D_SELECTOR_LAST_DIR_NAME = "live2d_selector_last_dir_name";
    private static final String PREF_LIVE2D_MODEL_IMPORTED_AT_PREFIX = "live2d_model_imported_at_";
    private static final String PREF_LIVE2D_MODEL2_SETTING_JSON_PREFIX = "live2d_model2_setting_json_";
    private static final String PREF_LIVE2D_MODEL2_TEXTURE_PATH_PREFIX = "live2d_model2_texture_path_";
    private static final String PREF_LIVE2D_CURRENT_EXPR_PREFIX = "live2d_current_expression_";
    private static final String PREF_LIVE2D_WATERMARK_EXPRS_PREFIX = "live2d_watermark_exprs_";
    private static final String PREF_LIVE2D_WATERMARK_ON_PREFIX = "live2d_watermark_on_";

    private static final String PREF_LIVE2D_TRANSFORM_PREFIX = "live2d_transform_";
    private static final String PREF_MMD_TRANSFORM_PREFIX = "mmd_transform_";
    private static final String PREF_MMD_TRANSFORM_GLOBAL = "mmd_transform_global";
    private static final String PREF_MMD_SCENE_PREFIX = "mmd_scene_";
    private static final char MMD_SCENE_FIELD = '\u0001';
    private static final String PREF_MMD_TOON_LIFT = "mmd_toon_lift";

    // Transform keys are kept per mode (single/multi); reads fall back to the
    // single-mode key and then to the legacy key.
    private static final String PREF_LIVE2D_TRANSFORM_PREFIX_SINGLE = "live2d_transform_single_";
    private static final String PREF_LIVE2D_TRANSFORM_PREFIX_MULTI = "live2d_transform_multi_";

    private static final String PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX = "_scale";
    private static final String PREF_LIVE2D_TRANSFORM_TX_SUFFIX = "_tx";
    private static final String PREF_LIVE2D_TRANSFORM_TY_SUFFIX = "_ty";
    private static final String PREF_LIVE2D_TRANSFORM_ROT_SUFFIX = "_rot";
    private static final String PREF_LIVE2D_CANVAS_BASE_W_SUFFIX = "_base_w";
    private static final String PREF_LIVE2D_CANVAS_BASE_H_SUFFIX = "_base_h";
    private static final String PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX = "_clip_tx";
    private static final String PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX = "_clip_ty";
    private static final String PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX = "_flip_x";
    private static final String PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX = "_flip_y";

    private static final String PREF_LIVE2D_SCREEN_MODEL_DIR_PREFIX = "live2d_screen_model_dir_";
    private static final String PREF_LIVE2D_SCREEN_MODEL_TYPE_PREFIX = "live2d_screen_model_type_";

    private static LAppDelegate s_instance = null;
    private static LAppDelegate s_activityInstance = null;
    private static LAppDelegate s_launcherInstance = null;

    private Activity activity = null;

    private AccelHelper accelHelper = null;

    private final CubismFramework.Option cubismOption = new CubismFramework.Option();
    private boolean isActive = true;

    // 多人模式渲染状态缓存
    private volatile int multiPersonScrollX = 0;
    private volatile int multiPersonPageWidth = 0;
    private volatile int multiPersonPageStride = 0;
    private volatile int multiPersonPageCount = 0;
    private volatile int multiPersonActivePageIndex = 0;
    private volatile boolean forceSinglePersonRenderTargets = false;
    private final AtomicReference<MultiPersonRenderTargets> multiPersonRenderTargets = new AtomicReference<MultiPersonRenderTargets>();

    private final AtomicReference<Runnable> afterNextRender = new AtomicReference<>();
    private final AtomicBoolean clearFrameRequested = new AtomicBoolean();
    private volatile FrameCaptureRequest pendingFrameCapture;

    private final LAppLive2DManager live2dManager;

    private LAppTextureManager textureManager;
    private LAppView view;
    private int currentModel;
    private int windowWidth;
    private int windowHeight;
    private float mouseX;
    private float mouseY;
    private boolean isCaptured;
    private boolean isContextRecreated = false;

    private LAppDelegate(LAppLive2DManager manager)
    {
        live2dManager = manager;
        currentModel = 0;

        cubismOption.logFunction = new LAppPal.PrintLogFunction();
        cubismOption.loggingLevel = LAppDefine.cubismLoggingLevel;

        CubismFramework.cleanUp();
        CubismFramework.startUp(cubismOption);
    }

    private int[] captureFrameArgb8888(int width, int height)
    {
        if (width <= 0 || height <= 0) return null;
        try {
            int count = width * height;
            IntBuffer buf = ByteBuffer.allocateDirect(count * 4)
                    .order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            int glErr = GLES20.glGetError();
            if (glErr != GLES20.GL_NO_ERROR) {
                LAppPal.printLog("glReadPixels error: " + glErr + " w=" + width + " h=" + height);
                return null;
            }

            int[] pixels = new int[count];
            buf.position(0);
            buf.get(pixels);
            int[] out = new int[count];
            // GL rows start at the bottom: flip vertically and convert RGBA to ARGB
            for (int y = 0; y < height; y++) {
                int srcRow = (height - 1 - y) * width;
                int dstRow = y * width;
                for (int x = 0; x < width; x++) {
                    int p = pixels[srcRow + x];
                    int a = (p >> 24) & 0xff;
                    int r = p & 0xff;
                    int g = (p >> 8) & 0xff;
                    int b = (p >> 16) & 0xff;
                    out[dstRow + x] = (a << 24) | (r << 16) | (g << 8) | b;
                }
            }
            return out;
        } catch (Throwable t) {
            LAppPal.printLog("glReadPixels throwable: " + t);
            return null;
        }
    }

    private boolean consumeClearFrameRequest()
    {
        return clearFrameRequested.compareAndSet(true, false);
    }

    /**
     * 校正 {@code live2d_last_model_name} 指向的模型：目录已不存在时改用回退模型并写回全局字段。
     * 未保存过任何选择时返回 null，否则返回校正后的 {@link ScreenModelSelection}。
     */
    public static ScreenModelSelection correctLastModelSelectionIfMissing()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        String dirName = prefs.getString(PREF_LIVE2D_LAST_MODEL_NAME, null);
        if (dirName == null || dirName.isEmpty()) return null;
        int modelType = prefs.getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN);
        if (modelType != MODEL_TYPE_MODEL2
            && modelType != MODEL_TYPE_MODEL3
            && modelType != MODEL_TYPE_MMD)
        {
            modelType = MODEL_TYPE_UNKNOWN;
        }
        ScreenModelSelection selection = new ScreenModelSelection(dirName, modelType);
        // SOURCE_LAST：回退结果写回全局 last-model 字段
        return correctMissingModelSelection(selection, SOURCE_LAST);
    }

    private static ScreenModelSelection correctMissingModelSelection(ScreenModelSelection selection, int source)
    {
        if (selection == null) return null;
        String savedDir = selection.dirName;
        if (savedDir == null || savedDir.isEmpty()) return selection;

        // MMD 选择单独检查存在性，不走 Live2D 目录检查。
        if (isMmdSelection(selection)) {
            if (isMmdSelectionExisting(savedDir)) return selection;
        } else if (LAppLive2DManager.isModelDirExisting(savedDir)) {
            return selection;
        }

        String fallback = LAppLive2DManager.resolveFallbackModelDirName();
        if (fallback == null || fallback.equals(savedDir)) return selection;

        int fallbackType = LAppLive2DManager.isV3ModelDir(fallback) ? MODEL_TYPE_MODEL3 : MODEL_TYPE_MODEL2;
        LAppPal.printLog("model missing, fallback: " + savedDir + " -> " + fallback);
        if (source == SOURCE_LAST) {
            SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
            editor.putString(PREF_LIVE2D_LAST_MODEL_NAME, fallback);
            editor.putInt(PREF_LIVE2D_LAST_MODEL_TYPE, fallbackType);
            editor.apply();
        } else {
            saveScreenModelSelectionToPrefs(source, fallback, fallbackType);
        }
        return new ScreenModelSelection(fallback, fallbackType);
    }

    public static LAppDelegate getActivityInstance()
    {
        if (s_activityInstance == null)
        {
            s_activityInstance = new LAppDelegate(LAppLive2DManager.getActivityInstance());
        }
        return s_activityInstance;
    }

    public static String getCurrentExpressionFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return null;
        String expression = LauncherFlags.getPrefs().getString(PREF_LIVE2D_CURRENT_EXPR_PREFIX + modelDirName, null);
        return (expression == null || expression.isEmpty()) ? null : expression;
    }

    /**
     * 读取多屏槽位快照，返回当前选中的模型目录与类型。
     *
     * <p>如果该槽尚未设置模型，则回退到屏幕 0 的选择，
     * 再没有则回退到全局字段 {@code live2d_last_model_name/type}；都不存在时返回 null。
     * 结果再经 {@link #correctMissingModelSelection} 校正。
     */
    public static ScreenModelSelection getEffectiveScreenModelSelectionFromPrefs(int screenIndex)
    {
        int requestedIndex = (screenIndex >= 0) ? screenIndex : 0;
        int sourceIndex = requestedIndex;
        ScreenModelSelection selection = getScreenModelSelectionFromPrefs(requestedIndex);
        if (selection == null && requestedIndex != 0)
        {
            sourceIndex = 0;
            selection = getScreenModelSelectionFromPrefs(0);
        }
        if (selection == null)
        {
            SharedPreferences prefs = LauncherFlags.getPrefs();
            String dirName = prefs.getString(PREF_LIVE2D_LAST_MODEL_NAME, null);
            if (dirName == null || dirName.isEmpty()) return null;

            int type = prefs.getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN);
            if (type != MODEL_TYPE_MODEL2 && type != MODEL_TYPE_MODEL3 && type != MODEL_TYPE_MMD) {
                type = MODEL_TYPE_UNKNOWN;
            }

            selection = new ScreenModelSelection(dirName, type);
            sourceIndex = SOURCE_LAST;
        }

        return correctMissingModelSelection(selection, sourceIndex);
    }

    public static LAppDelegate getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new LAppDelegate(LAppLive2DManager.getInstance());
        }
        return s_instance;
    }

    public static String getLastModel2SettingJsonNameFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return prefs.getString(getModel2SettingJsonKey(modelDirName), null);
    }

    public static String getLastModel2TexturePathFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return prefs.getString(getModel2TexturePathKey(modelDirName), null);
    }

    public static LAppDelegate getLauncherInstance()
    {
        if (s_launcherInstance == null)
        {
            s_launcherInstance = new LAppDelegate(LAppLive2DManager.getLauncherInstance());
        }
        return s_launcherInstance;
    }

    private static String getLegacyTransformKey(String modelDirName, String suffix)
    {
        return PREF_LIVE2D_TRANSFORM_PREFIX + modelDirName + suffix;
    }

    /** MMD 场景快照：G(pitch, cameraDist) + T(transforms) + E(extras)。 */
    public static MmdScene getMmdSceneFromPrefs(String pmxName)
    {
        MmdScene out = new MmdScene();
        out.extras = new ArrayList<String[]>();
        out.transforms = new float[0][];
        if (pmxName == null || pmxName.isEmpty()) return out;
        String data = LauncherFlags.getPrefs().getString(PREF_MMD_SCENE_PREFIX + pmxName, null);
        if (data == null || data.isEmpty()) return out;
        ArrayList<float[]> trans = new ArrayList<float[]>();
        for (String line : data.split("\n")) {
            if (line.isEmpty()) continue;
            if (line.startsWith("G,")) {
                // G,pitch,cameraDist
                String[] f = line.substring(2).split(",");
                if (f.length >= 2) {
                    try { out.pitch = Float.parseFloat(f[0]); out.cameraDist = Float.parseFloat(f[1]); } catch (NumberFormatException ignored) {}
                }
            } else if (line.startsWith("T,")) {
                // T 行：至少 5 个数值，第 6、7 个可选（缺省为 0 和 1）
                String[] f = line.substring(2).split(",");
                if (f.length >= 5) {
                    try {
                        trans.add(new float[]{
                                Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]),
                                Float.parseFloat(f[3]), Float.parseFloat(f[4]),
                                f.length >= 6 ? Float.parseFloat(f[5]) : 0f,
                                f.length >= 7 ? Float.parseFloat(f[6]) : 1f
                        });
                    } catch (NumberFormatException ignored) {}
                }
            } else if (line.startsWith("E,")) {
                // E 行：字段间以 \x01 分隔；第三个字段为 "-" 或空时视为 null
                String[] f = line.substring(2).split(String.valueOf(MMD_SCENE_FIELD));
                if (f.length >= 2 && !f[1].isEmpty()) {
                    String path = (f.length >= 3 && !"-".equals(f[2]) && !f[2].isEmpty()) ? f[2] : null;
                    out.extras.add(new String[]{ f[0].isEmpty() ? null : f[0], f[1], path });
                }
            }
        }
        out.transforms = trans.toArray(new float[0][]);
        out.present = true;
        return out;
    }

    /** 全局 toonLift，默认 0.8。 */
    public static float getMmdToonLift() {
        return LauncherFlags.getPrefs().getFloat(PREF_MMD_TOON_LIFT, 0.8f);
    }

    public static void saveMmdToonLift(float toonLift) {
        LauncherFlags.getPrefs().edit().putFloat(PREF_MMD_TOON_LIFT, toonLift).apply();
    }

    public static void saveMmdSceneToPrefs(String pmxName, float[][] transforms, float pitch, float cameraDist, List<String[]> extras)
    {
        if (pmxName == null || pmxName.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        sb.append("V1\n");
        sb.append("G,").append(pitch).append(',').append(cameraDist).append('\n');
        if (transforms != null) {
            for (float[] t : transforms) {
                if (t == null || t.length < 5) continue;
                // T 行：前 5 个数值必写，第 6、7 个按数组长度追加
                sb.append("T,").append(t[0]).append(',').append(t[1]).append(',').append(t[2])
                  .append(',').append(t[3]).append(',').append(t[4]);
                if (t.length >= 6) sb.append(',').append(t[5]);
                if (t.length >= 7) sb.append(',').append(t[6]);
                sb.append('\n');
            }
        }
        if (extras != null) {
            for (String[] e : extras) {
                if (e == null || e.length < 2 || e[1] == null) continue;
                // E 行字段以 \x01 分隔，缺少第三个字段时写 "-"
                sb.append("E,").append(e[0] == null ? "" : e[0]).append(MMD_SCENE_FIELD).append(e[1])
                  .append(MMD_SCENE_FIELD).append((e.length > 2 && e[2] != null) ? e[2] : "-")
                  .append('\n');
            }
        }
        LauncherFlags.getPrefs().edit().putString(PREF_MMD_SCENE_PREFIX + pmxName, sb.toString()).apply();
    }

    public static final class MmdScene {
        public float[][] transforms;
        public ArrayList<String[]> extras;
        /** prefs 中存在该场景数据时为 true。 */
        public boolean present;
        public float pitch;
        public float cameraDist;
    }

    public static float[] getMmdTransformFromPrefs(String pmxName)
    {
        if (pmxName == null || pmxName.isEmpty()) return null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        String root = PREF_MMD_TRANSFORM_PREFIX + pmxName;
        if (!prefs.contains(root + "_trans_x")) return null;
        return new float[]{
                prefs.getFloat(root + "_trans_x", 0.0f),
                prefs.getFloat(root + "_trans_y", 0.0f),
                prefs.getFloat(root + "_trans_z", 0.0f),
                prefs.getFloat(root + "_rot_y", 0.0f),
                prefs.getFloat(root + "_scale", 1.0f),
                prefs.getFloat(PREF_MMD_TRANSFORM_GLOBAL + "_pitch", 0.0f),
                prefs.getFloat(PREF_MMD_TRANSFORM_GLOBAL + "_camera_dist", 0.0f)
        };
    }

    public static void saveMmdTransformToPrefs(String pmxName, float transX, float transY, float transZ, float rotY, float scale, float camPitch, float camDist)
    {
        if (pmxName == null || pmxName.isEmpty()) return;
        String root = PREF_MMD_TRANSFORM_PREFIX + pmxName;
        LauncherFlags.getPrefs().edit()
                .putFloat(root + "_trans_x", transX)
                .putFloat(root + "_trans_y", transY)
                .putFloat(root + "_trans_z", transZ)
                .putFloat(root + "_rot_y", rotY)
                .putFloat(root + "_scale", scale)
                .putFloat(PREF_MMD_TRANSFORM_GLOBAL + "_pitch", camPitch)
                .putFloat(PREF_MMD_TRANSFORM_GLOBAL + "_camera_dist", camDist)
                .apply();
    }

    private static String getModel2SettingJsonKey(String modelDirName)
    {
        return PREF_LIVE2D_MODEL2_SETTING_JSON_PREFIX + modelDirName;
    }

    private static String getModel2TexturePathKey(String modelDirName)
    {
        return PREF_LIVE2D_MODEL2_TEXTURE_PATH_PREFIX + modelDirName;
    }

    private static String getModelImportedAtKey(String modelDirName)
    {
        return PREF_LIVE2D_MODEL_IMPORTED_AT_PREFIX + modelDirName;
    }

    /**
     * Returns the persisted "import timestamp" (epoch millis) for the given model dir, or 0L when absent.
     */
    public static long getModelImportedAtMillisFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return 0L;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return prefs.getLong(getModelImportedAtKey(modelDirName), 0L);
    }

    public static String getLastSelectedDirNameForSelectorFromPrefs()
    {
        return LauncherFlags.getPrefs().getString(PREF_LIVE2D_SELECTOR_LAST_DIR_NAME, null);
    }

    public static void saveLastSelectedDirNameForSelectorToPrefs(String dirName)
    {
        SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
        if (dirName == null)
        {
            editor.remove(PREF_LIVE2D_SELECTOR_LAST_DIR_NAME);
        }
        else
        {
            editor.putString(PREF_LIVE2D_SELECTOR_LAST_DIR_NAME, dirName);
        }
        editor.apply();
    }

    public static void saveModelImportedAtMillisToPrefs(String modelDirName, long epochMillis)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        if (epochMillis <= 0L)
        {
            LauncherFlags.getPrefs().edit()
                .remove(getModelImportedAtKey(modelDirName))
                .apply();
            return;
        }
        LauncherFlags.getPrefs().edit()
            .putLong(getModelImportedAtKey(modelDirName), epochMillis)
            .apply();
    }

    public static ScreenModelSelection getScreenModelSelectionFromPrefs(int screenIndex)
    {
        int normalizedIndex = (screenIndex >= 0) ? screenIndex : 0;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        String dirName = prefs.getString(getScreenModelDirKey(normalizedIndex), null);
        if (dirName == null || dirName.isEmpty()) return null;

        int type = prefs.getInt(getScreenModelTypeKey(normalizedIndex), MODEL_TYPE_UNKNOWN);
        if (type != MODEL_TYPE_MODEL2 && type != MODEL_TYPE_MODEL3 && type != MODEL_TYPE_MMD) {
            type = MODEL_TYPE_UNKNOWN;
        }

        return new ScreenModelSelection(dirName, type);
    }

    private static String getScreenModelDirKey(int screenIndex)
    {
        return PREF_LIVE2D_SCREEN_MODEL_DIR_PREFIX + screenIndex;
    }

    private static boolean getTransformBoolean(SharedPreferences prefs, String modelDirName, String suffix, boolean defaultValue)
    {
        String multiKey = getTransformKey(modelDirName, suffix);
        if (prefs.contains(multiKey)) return prefs.getBoolean(multiKey, defaultValue);

        String singleKey = getTransformKeyForMode(modelDirName, suffix, false);
        if (prefs.contains(singleKey)) return prefs.getBoolean(singleKey, defaultValue);

        String legacyKey = getLegacyTransformKey(modelDirName, suffix);
        if (prefs.contains(legacyKey)) return prefs.getBoolean(legacyKey, defaultValue);

        return defaultValue;
    }

    private static float getTransformFloat(SharedPreferences prefs, String modelDirName, String suffix, float defaultValue)
    {
        // 依次读取 multi 键、single 键、legacy 键，都不存在时返回默认值。
        String newKey = getTransformKey(modelDirName, suffix);
        if (prefs.contains(newKey)) return prefs.getFloat(newKey, defaultValue);
        String sibling = getTransformKeyForMode(modelDirName, suffix, false);
        if (prefs.contains(sibling)) return prefs.getFloat(sibling, defaultValue);
        String legacyKey = getLegacyTransformKey(modelDirName, suffix);
        if (prefs.contains(legacyKey)) return prefs.getFloat(legacyKey, defaultValue);
        return defaultValue;
    }

    private static String getTransformKey(String modelDirName, String suffix)
    {
        return getTransformKeyForMode(modelDirName, suffix, true);
    }

    private static String getTransformKeyForMode(String modelDirName, String suffix, boolean multiPerson)
    {
        return (multiPerson ? PREF_LIVE2D_TRANSFORM_PREFIX_MULTI : PREF_LIVE2D_TRANSFORM_PREFIX_SINGLE)
                + modelDirName
                + suffix;
    }

    public static Set<String> getWatermarkExpressionNamesFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        Set<String> stored = prefs.getStringSet(PREF_LIVE2D_WATERMARK_EXPRS_PREFIX + modelDirName, null);
        return (stored == null) ? null : new LinkedHashSet<>(stored);
    }

    public static boolean isActivePageOwnedBy(int[] activePageIndexes, int pageIndex)
    {
        if (activePageIndexes == null || activePageIndexes.length == 0 || pageIndex < 0) return false;
        for (int activePageIndex : activePageIndexes)
        {
            if (activePageIndex == pageIndex) return true;
        }
        return false;
    }

    public static boolean isMultiPersonEnabledFromPrefs()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return prefs.getBoolean(PREF_LIVE2D_MULTI_PERSON_ENABLED, true);
    }

    public static boolean isWatermarkRemovalEnabledFromPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return false;
        return LauncherFlags.getPrefs().getBoolean(PREF_LIVE2D_WATERMARK_ON_PREFIX + modelDirName, true);
    }

    private static boolean isMmdSelectionExisting(String dirName)
    {
        long now = System.currentTimeMillis();
        if (now - sMmdExistsCacheAtMs > MMD_EXISTS_TTL_MS) {
            sMmdExistsCache.clear();
            sMmdExistsCacheAtMs = now;
        }
        Boolean cached = sMmdExistsCache.get(dirName);
        if (cached != null) return cached;

        boolean exists = scanMmdSelectionExisting(dirName);
        sMmdExistsCache.put(dirName, exists);
        return exists;
    }

    // MMD 存在性检查结果缓存 1 秒，避免反复扫描磁盘。
    private static final long MMD_EXISTS_TTL_MS = 1000L;
    private static volatile long sMmdExistsCacheAtMs = 0L;
    private static final Map<String, Boolean> sMmdExistsCache = new ConcurrentHashMap<>();

    private static boolean isMmdSelection(ScreenModelSelection selection)
    {
        if (selection == null || selection.dirName == null || selection.dirName.isEmpty()) return false;
        return selection.modelType == MODEL_TYPE_MMD
            || n_2.H(selection.dirName);
    }

    private static boolean scanMmdSelectionExisting(String dirName)
    {
        try {
            if (dirName.toLowerCase().endsWith(".pmx")) {
                return new File(MmdManager.getMmdDir(null),
                        dirName.replace('/', File.separatorChar)).isFile();
            }
            return PmxFiles.resolvePmx(dirName).isResolved();
        } catch (Throwable ignored) {
            return true; // 扫描失败时按存在处理
        }
    }

    public static void releaseActivityInstance()
    {
        if (s_instance == s_activityInstance)
        {
            s_instance = null;
        }
        s_activityInstance = null;
    }

    public static void releaseInstance()
    {
        if (s_instance != null)
        {
            s_instance = null;
        }
    }

    public static void releaseLauncherInstance()
    {
        if (s_instance == s_launcherInstance)
        {
            s_instance = null;
        }
        s_launcherInstance = null;
    }

    private void reloadAllMultiPersonScreensAfterRecreate()
    {
        if (!isMultiPersonEnabledFromPrefs() || live2dManager == null) return;

        int activePageIndex = getMultiPersonActivePageIndex();
        ScreenModelSelection selection = getEffectiveScreenModelSelectionFromPrefs(activePageIndex);
        if (selection != null && selection.dirName != null && !selection.dirName.isEmpty()
            && selection.modelType == MODEL_TYPE_MODEL3)
        {
            Log.i("V3watch", "[V3watch] reloadAfterRecreate ONLY activePage=" + activePageIndex
                    + " dir=" + selection.dirName);
            live2dManager.syncMultiPersonScreenScenes(new int[]{activePageIndex},
                    new String[]{selection.dirName});
            return;
        }
        Log.i("V3watch", "[V3watch] reloadAfterRecreate SKIP activePage=" + activePageIndex
                + " (non-MODEL3 or empty)");
    }

    public static void removeMmdSceneFromPrefs(String pmxName)
    {
        if (pmxName == null || pmxName.isEmpty()) return;
        LauncherFlags.getPrefs().edit().remove(PREF_MMD_SCENE_PREFIX + pmxName).apply();
    }

    public static void removePmxFromAllMmdScenes(String pmxName)
    {
        if (pmxName == null || pmxName.isEmpty()) return;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        for (String key : new ArrayList<>(prefs.getAll().keySet()))
        {
            if (key == null || !key.startsWith(PREF_MMD_SCENE_PREFIX)) continue;
            String sceneName = key.substring(PREF_MMD_SCENE_PREFIX.length());
            MmdScene scene = getMmdSceneFromPrefs(sceneName);
            if (!scene.present) continue;
            ArrayList<String[]> extras = scene.extras;
            if (extras == null) continue;
            boolean changed = false;
            for (int i = extras.size() - 1; i >= 0; i--)
            {
                String[] extra = scene.extras.get(i);
                if (extra != null && pmxName.equals(extra[1]))
                {
                    scene.extras.remove(i);
                    // 附加模型 i 对应变换的第 i + 1 行
                    int row = i + 1;
                    float[][] transforms = scene.transforms;
                    if (transforms != null && row < transforms.length)
                    {
                        scene.transforms = removeTransformRow(transforms, row);
                    }
                    changed = true;
                }
            }
            if (changed)
            {
                saveMmdSceneToPrefs(sceneName, scene.transforms, scene.pitch, scene.cameraDist, scene.extras);
                Log.i("LAppDelegate", "removePmxFromAllMmdScenes: " + pmxName + " dropped from " + key);
            }
        }
    }

    public static void removePrefsForModelDirName(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (modelDirName.equals(prefs.getString(PREF_LIVE2D_LAST_MODEL_NAME, null)))
        {
            editor.remove(PREF_LIVE2D_LAST_MODEL_NAME);
            editor.remove(PREF_LIVE2D_LAST_MODEL_TYPE);
        }
        if (modelDirName.equals(prefs.getString(PREF_LIVE2D_SELECTOR_LAST_DIR_NAME, null)))
        {
            editor.remove(PREF_LIVE2D_SELECTOR_LAST_DIR_NAME);
        }
        editor.remove(getModelImportedAtKey(modelDirName));
        editor.remove(getModel2SettingJsonKey(modelDirName));
        editor.remove(getModel2TexturePathKey(modelDirName));
        removeTransformPrefsForModelDirName(editor, modelDirName);
        String root = PREF_MMD_TRANSFORM_PREFIX + modelDirName;
        editor.remove(root + "_trans_x");
        editor.remove(root + "_trans_y");
        editor.remove(root + "_trans_z");
        editor.remove(root + "_rot_y");
        editor.remove(root + "_scale");
        editor.remove(PREF_MMD_SCENE_PREFIX + modelDirName);
        for (int i = 0; i < 16; i++)
        {
            if (modelDirName.equals(prefs.getString(getScreenModelDirKey(i), null)))
            {
                editor.remove(getScreenModelDirKey(i));
                editor.remove(getScreenModelTypeKey(i));
            }
        }
        editor.apply();
    }

    private static void removeTransformPrefsForModelDirName(SharedPreferences.Editor editor, String modelDirName)
    {
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX);
        removeTransformPrefsForModelDirName(editor, modelDirName, PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX);
    }

    private static float[][] removeTransformRow(float[][] rows, int index)
    {
        float[][] out = new float[rows.length - 1][];
        System.arraycopy(rows, 0, out, 0, index);
        System.arraycopy(rows, index + 1, out, index, rows.length - index - 1);
        return out;
    }

    public static LAppDelegate resetActivityInstance()
    {
        LAppLive2DManager.resetActivityInstance();
        LAppDelegate delegate = new LAppDelegate(LAppLive2DManager.getActivityInstance());
        s_activityInstance = delegate;
        s_instance = delegate;
        return delegate;
    }

    public static LAppDelegate resetLauncherInstance()
    {
        LAppLive2DManager.resetLauncherInstance();
        LAppDelegate delegate = new LAppDelegate(LAppLive2DManager.getLauncherInstance());
        s_launcherInstance = delegate;
        s_instance = delegate;
        return delegate;
    }

    public static void unpinModelToPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        Set<String> pinned = new LinkedHashSet<>(getPinnedModelSetFromPrefs());
        if (!pinned.remove(modelDirName)) return;
        savePinnedModelSetToPrefsInternal(pinned);
    }

    public static LAppDelegate useActivityInstance()
    {
        LAppLive2DManager.useActivityInstance();
        return s_instance = getActivityInstance();
    }

    public static LAppDelegate useLauncherInstance()
    {
        LAppLive2DManager.useLauncherInstance();
        return s_instance = getLauncherInstance();
    }

    public static final class TransformState
    {
        public final float scale;
        public final float translateX;
        public final float translateY;
        public final float rotationDegrees;
        public final float baseWidthPx;
        public final float baseHeightPx;
        public final float clipTranslateXPx;
        public final float clipTranslateYPx;
        public final boolean flipX;
        public final boolean flipY;

        public TransformState(float s, float tx, float ty, float rot, float baseW, float baseH, float clipTx, float clipTy, boolean fx, boolean fy)
        {
            scale = s;
            translateX = tx;
            translateY = ty;
            rotationDegrees = rot;
            baseWidthPx = baseW;
            baseHeightPx = baseH;
            clipTranslateXPx = clipTx;
            clipTranslateYPx = clipTy;
            flipX = fx;
            flipY = fy;
        }
    }

    public void applyTransformStateToView(TransformState state)
    {
        if (view == null || state == null) return;
        view.setCanvasBaseSizePx(state.baseWidthPx, state.baseHeightPx);
        view.setCanvasClipOffsetPx(state.clipTranslateXPx, state.clipTranslateYPx);
        view.setCanvasTransform(state.scale, state.translateX, state.translateY, state.rotationDegrees);
        view.setCanvasFlip(state.flipX, state.flipY);
    }

    public void deactivateApp()
    {
        isActive = false;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public AssetManager getAssets()
    {
        Context ctx = activity;
        if (ctx != null)
        {
            try { return ctx.getAssets(); } catch (Throwable ignored) {}
        }
        try
        {
            Context appContext = CandyApplication.appContext;
            if (appContext != null) return appContext.getAssets();
        }
        catch (Throwable ignored) {}
        try
        {
            Context instance = CandyApplication.instance;
            if (instance != null) return instance.getAssets();
        }
        catch (Throwable ignored) {}
        return null;
    }

    public String getLastModelDirNameFromPrefs()
    {
        return LauncherFlags.getPrefs().getString(PREF_LIVE2D_LAST_MODEL_NAME, null);
    }

    public int getLastModelTypeFromPrefs()
    {
        return LauncherFlags.getPrefs().getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN);
    }

    public LAppLive2DManager getLive2DManager()
    {
        return live2dManager;
    }

    public float getMotionLoopIntervalSeconds()
    {
        return motionLoopIntervalSeconds;
    }

    public boolean isFinishingOrDestroyed()
    {
        Activity act = activity;
        return act == null || act.isFinishing() || act.isDestroyed();
    }

    public TransformState loadTransformStateForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return null;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        float scale = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX, DEFAULT_CANVAS_SCALE);
        float tx = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX, 0f);
        float ty = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX, 0f);
        float rot = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX, 0f);
        float baseW = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX, -1f);
        float baseH = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX, -1f);
        float clipTx = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX, 0f);
        float clipTy = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX, 0f);
        boolean flipX = getTransformBoolean(prefs, modelDirName, PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX, false);
        boolean flipY = getTransformBoolean(prefs, modelDirName, PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX, false);

        float sw = getWindowWidth();
        float sh = getWindowHeight();

        if (scale < 0.1f) scale = 0.1f;
        else if (scale > MAX_CANVAS_SCALE) scale = MAX_CANVAS_SCALE;

        if (baseW > 0f && baseW <= MAX_CANVAS_SCALE && sw > 0f) baseW *= sw;
        if (baseH > 0f && baseH <= MAX_CANVAS_SCALE && sh > 0f) baseH *= sh;
        if (sw > 0f && baseW > 0f && (baseW < 60f || baseW > sw * MAX_CANVAS_SCALE)) baseW = sw;
        if (sh > 0f && baseH > 0f && (baseH < 60f || baseH > MAX_CANVAS_SCALE * sh)) baseH = sh;

        return new TransformState(scale, tx, ty, rot, baseW, baseH, clipTx, clipTy, flipX, flipY);
    }

    public void onDestroy()
    {
        releaseInstance();
    }

    public void onPause()
    {
        if (accelHelper != null)
        {
            try { accelHelper.stop(); } catch (Throwable ignored) {}
        }
    }

    public void onResume()
    {
        if (accelHelper != null)
        {
            try { accelHelper.start(); } catch (Throwable ignored) {}
        }
    }

    public void onStart(Activity act)
    {
        activity = act;
        isActive = true;

        // Live2dMainActivity 在未开启多人模式时强制使用单人渲染目标
        forceSinglePersonRenderTargets = (act instanceof Live2dMainActivity)
            && !isMultiPersonEnabledFromPrefs();

        if (act != null)
        {
            live2dManager.setUpModel();

            int restoredSlotIndex = live2dManager.getModelIndexByDirName(
                    live2dManager.getModelDirName(live2dManager.getCurrentModel()));
            if (restoredSlotIndex < 0) restoredSlotIndex = 0;
            SharedPreferences prefs = LauncherFlags.getPrefs();
            int persistedModelType = prefs.getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN);
            String persistedModelDirName = persistedModelType == MODEL_TYPE_MODEL3
                ? prefs.getString(PREF_LIVE2D_LAST_MODEL_NAME, null)
                : null;
            int persistedSlotIndex = live2dManager.getModelIndexByDirName(persistedModelDirName);
            currentModel = (persistedSlotIndex >= 0) ? persistedSlotIndex
                : ((restoredSlotIndex >= 0) ? restoredSlotIndex : 0);
            if (currentModel < 0) currentModel = 0;
            int loadedModelCount = live2dManager.getModelDirCount();
            if (loadedModelCount > 0 && currentModel >= loadedModelCount)
                currentModel = 0;
            String effectiveModelDirName = live2dManager.getModelDirName(currentModel);
            if (effectiveModelDirName != null && persistedModelType != MODEL_TYPE_MODEL2
                && persistedModelType != MODEL_TYPE_MMD)
            {
                prefs.edit()
                    .putString(PREF_LIVE2D_LAST_MODEL_NAME, effectiveModelDirName)
                    .putInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_MODEL3)
                    .apply();
            }
        }

        if (textureManager == null)
        {
            textureManager = new LAppTextureManager();
        }

        if (view == null)
        {
            view = new LAppView(this);
        }

        if (accelHelper != null)
        {
            try { accelHelper.stop(); } catch (Throwable ignored) {}
            accelHelper = null;
        }

        if (act != null)
        {
            ArrayList cachedActivities = ToastUtils.cachedActivities;

            try
            {
                accelHelper = new AccelHelper(act);
                accelHelper.stop();
            }
            catch (Throwable ex)
            {
                accelHelper = null;
            }
        }

        LAppPal.updateTime();
    }

    public void onStop()
    {
        if (accelHelper != null)
        {
            try { accelHelper.stop(); } catch (Throwable ignored) {}
            accelHelper = null;
        }

        forceSinglePersonRenderTargets = false;

        if (view != null)
        {
            view.close();
            view = null;
        }

        textureManager = null;
        activity = null;

        try
        {
            if (live2dManager != null)
            {
                live2dManager.releaseRetainedModels();
            }
        }
        catch (Throwable ignored) {}

        if (this == s_activityInstance)
        {
            LAppLive2DManager.releaseActivityInstance();
            releaseActivityInstance();
        }
        else if (this == s_launcherInstance)
        {
            LAppLive2DManager.releaseLauncherInstance();
            releaseLauncherInstance();
        }
        else
        {
            LAppLive2DManager.releaseInstance();
            releaseInstance();
        }

        // 所有实例都释放后才销毁 Cubism 框架
        if (s_activityInstance == null && s_launcherInstance == null && s_instance == null)
        {
            CubismFramework.dispose();
        }
    }

    public void onSurfaceChanged(int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        windowWidth = width;
        windowHeight = height;

        try
        {
            if (view == null)
            {
                view = new LAppView(this);
            }
            if (view != null)
            {
                view.initialize();
                view.initializeSprite();
            }
            else
            {
                LAppPal.printLog("Failed to create LAppView in onSurfaceChanged");
                return;
            }
        }
        catch (Throwable ex)
        {
            LAppPal.printLog("Error initializing LAppView: " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        if (live2dManager == null) return;

        if (isContextRecreated || live2dManager.getCurrentModel() != currentModel)
        {
            live2dManager.changeScene(currentModel);
            isContextRecreated = false;
        }

        reloadAllMultiPersonScreensAfterRecreate();
        live2dManager.retryTextureSetupOnGlThread();
        restoreTransformForModelDirName(live2dManager.getModelDirName(currentModel));

        isActive = true;
    }

    public void onSurfaceCreated()
    {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        CubismFramework.initialize();
        textureManager = new LAppTextureManager();
        isContextRecreated = true;

        // 释放旧 GL 上下文遗留的模型与渲染器资源
        try { live2dManager.releaseAllModel(); } catch (Throwable ignored) {}
        try { CubismRendererAndroid.staticRelease(); } catch (Throwable ignored) {}
    }

    public void onTouchBegan(float deviceX, float deviceY)
    {
        mouseX = deviceX;
        mouseY = deviceY;

        if (view != null)
        {
            isCaptured = true;
            view.onTouchesBegan(deviceX, deviceY);
        }
    }

    public void onTouchEnd(float deviceX, float deviceY)
    {
        mouseX = deviceX;
        mouseY = deviceY;

        if (view != null)
        {
            isCaptured = false;
            view.onTouchesEnded(deviceX, deviceY);
        }
    }

    public void onTouchMoved(float deviceX, float deviceY)
    {
        mouseX = deviceX;
        mouseY = deviceY;

        if (isCaptured && view != null)
        {
            view.onTouchesMoved(deviceX, deviceY);
        }
    }

    public void persistLastModelSelection()
    {
        currentModel = live2dManager.getCurrentModel();
        if (activity == null) return;

        String modelDirName = live2dManager.getModelDirName(currentModel);
        SharedPreferences prefs = LauncherFlags.getPrefs();
        if (prefs.getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN) != MODEL_TYPE_MODEL2)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (modelDirName != null)
            {
                editor.putString(PREF_LIVE2D_LAST_MODEL_NAME, modelDirName);
                editor.putInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_MODEL3);
            }
            editor.apply();
        }
    }

    public void preSetCurrentModel(int index)
    {
        if (index >= 0)
        {
            currentModel = index;
        }
    }

    public void requestClearFrame()
    {
        clearFrameRequested.set(true);
    }

    public void requestFrameCapture(int width, int height, FrameCaptureCallback callback)
    {
        if (width <= 0 || height <= 0)
        {
            if (callback != null) callback.onCaptured(width, height, null);
            return;
        }
        pendingFrameCapture = new FrameCaptureRequest(width, height, callback);
    }

    public void restoreLastModelSelectionToPrefs(String modelDirName, int modelType)
    {
        SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
        if (modelDirName != null && !modelDirName.isEmpty())
        {
            editor.putString(PREF_LIVE2D_LAST_MODEL_NAME, modelDirName);
            if (modelType == MODEL_TYPE_MODEL2 || modelType == MODEL_TYPE_MODEL3 || modelType == MODEL_TYPE_MMD) {
                editor.putInt(PREF_LIVE2D_LAST_MODEL_TYPE, modelType);
            } else {
                editor.remove(PREF_LIVE2D_LAST_MODEL_TYPE);
            }
        }
        else
        {
            editor.remove(PREF_LIVE2D_LAST_MODEL_NAME);
            editor.remove(PREF_LIVE2D_LAST_MODEL_TYPE);
        }
        editor.apply();
    }

    public void restoreTransformForModelDirName(String modelDirName)
    {
        if (view == null || modelDirName == null) return;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        float scale = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX, DEFAULT_CANVAS_SCALE);
        float tx = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX, 0f);
        float ty = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX, 0f);
        float rot = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX, 0f);
        float baseW = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX, -1f);
        float baseH = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX, -1f);
        float clipTx = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX, 0f);
        float clipTy = getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX, 0f);
        boolean flipX = getTransformBoolean(prefs, modelDirName, PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX, false);
        boolean flipY = getTransformBoolean(prefs, modelDirName, PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX, false);

        float sw = getWindowWidth();
        float sh = getWindowHeight();

        // 将缩放限制在 0.1 .. MAX_CANVAS_SCALE 之间。
        if (scale < 0.1f) scale = 0.1f;
        else if (scale > LAppDelegate.MAX_CANVAS_SCALE) scale = LAppDelegate.MAX_CANVAS_SCALE;

        // (0, 6] 范围内的 base size 视为相对屏幕的比例，乘以屏幕尺寸换算为像素。
        if (baseW > 0f && baseW <= MAX_CANVAS_SCALE && sw > 0f) baseW *= sw;
        if (baseH > 0f && baseH <= MAX_CANVAS_SCALE && sh > 0f) baseH *= sh;
        // 像素值过小（< 60）或超过屏幕尺寸的 MAX_CANVAS_SCALE 倍时回退为屏幕尺寸。
        if (sw > 0f && baseW > 0f && (baseW < 60f || baseW > sw * LAppDelegate.MAX_CANVAS_SCALE)) baseW = sw;
        if (sh > 0f && baseH > 0f && (baseH < 60f || baseH > sh * LAppDelegate.MAX_CANVAS_SCALE)) baseH = sh;

        view.setCanvasBaseSizePx(baseW, baseH);
        view.setCanvasClipOffsetPx(clipTx, clipTy);
        view.setCanvasTransform(scale, tx, ty, rot);
        view.setCanvasFlip(flipX, flipY);
    }

    public void run()
    {
        if (view == null || activity == null) return;

        LAppPal.updateTime();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearDepthf(1.0f);

        if (view != null && !consumeClearFrameRequest())
        {
            if (accelHelper != null)
            {
                try
                {
                    accelHelper.update();
                    view.setBackgroundAccel(accelHelper.getAccelX(), accelHelper.getAccelY());
                }
                catch (Throwable ignored) {}
            }

            view.render();
        }

        FrameCaptureRequest cap = pendingFrameCapture;
        if (cap != null)
        {
            pendingFrameCapture = null;
            int[] pixels = captureFrameArgb8888(cap.width, cap.height);
            if (cap.callback != null)
            {
                cap.callback.onCaptured(cap.width, cap.height, pixels);
            }
        }

        Runnable action = afterNextRender.getAndSet(null);
        if (action != null) action.run();

        if (!isActive)
        {
            activity.finishAndRemoveTask();
        }
    }

    public void runAfterNextRender(Runnable action)
    {
        afterNextRender.set(action);
    }

    public void saveLastModelSelectionToPrefs(String modelDirName, int modelType)
    {
        restoreLastModelSelectionToPrefs(modelDirName, modelType);
    }

    public void saveTransformForModelDirName(String modelDirName)
    {
        if (view == null || modelDirName == null) return;
        float s = view.getCanvasScale();
        float tx = view.getCanvasTranslateXPx();
        float ty = view.getCanvasTranslateYPx();
        float rot = view.getCanvasRotationDegrees();
        float baseW = view.getCanvasBaseWidthPx();
        float baseH = view.getCanvasBaseHeightPx();
        float clipTx = view.getCanvasClipTranslateXPx();
        float clipTy = view.getCanvasClipTranslateYPx();
        boolean flipX = view.isCanvasFlipX();
        boolean flipY = view.isCanvasFlipY();

        LauncherFlags.getPrefs().edit()
                .putString(PREF_LIVE2D_LAST_MODEL_NAME, modelDirName)
                .putInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_MODEL3)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX), s)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX), tx)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX), ty)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX), rot)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX), baseW)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX), baseH)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX), clipTx)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX), clipTy)
                .putBoolean(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX), flipX)
                .putBoolean(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX), flipY)
                .apply();
    }

    public void saveTransformStateForModelDirName(String modelDirName, TransformState state, boolean updateLastModel)
    {
        if (modelDirName == null || state == null) return;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (updateLastModel && prefs.getInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_UNKNOWN) != MODEL_TYPE_MODEL2)
        {
            editor.putString(PREF_LIVE2D_LAST_MODEL_NAME, modelDirName);
            editor.putInt(PREF_LIVE2D_LAST_MODEL_TYPE, MODEL_TYPE_MODEL3);
        }

        // 从未保存过缩放键且状态仍为默认值时，不写入变换键。
        if (!prefs.contains(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX))
            && isUneditedDefaultState(state))
        {
            Log.i("MMDDiag", "skip save default state dir=" + modelDirName);
            editor.apply();
            return;
        }

        editor.putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX), state.scale)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX), state.translateX)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX), state.translateY)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX), state.rotationDegrees)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX), state.baseWidthPx)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX), state.baseHeightPx)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX), state.clipTranslateXPx)
                .putFloat(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX), state.clipTranslateYPx)
                .putBoolean(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_FLIP_X_SUFFIX), state.flipX)
                .putBoolean(getTransformKey(modelDirName, PREF_LIVE2D_CANVAS_FLIP_Y_SUFFIX), state.flipY)
                .apply();
    }

    private static boolean isUneditedDefaultState(TransformState s)
    {
        return s.scale == DEFAULT_CANVAS_SCALE
                && s.translateX == 0f
                && s.translateY == 0f
                && s.rotationDegrees == 0f
                && s.clipTranslateXPx == 0f
                && s.clipTranslateYPx == 0f
                && !s.flipX
                && !s.flipY;
    }

    public void setForceSinglePersonRenderTargets(boolean force)
    {
        forceSinglePersonRenderTargets = force;
    }

    public int getMultiPersonActivePageIndex()
    {
        return multiPersonActivePageIndex;
    }

    public int getMultiPersonPageCount()
    {
        return multiPersonPageCount;
    }

    public int getMultiPersonPageStride()
    {
        return (multiPersonPageStride > 0) ? multiPersonPageStride : multiPersonPageWidth;
    }

    public int getMultiPersonPageWidth()
    {
        return multiPersonPageWidth;
    }

    public MultiPersonRenderTargets getMultiPersonRenderTargets()
    {
        if (forceSinglePersonRenderTargets) return null;
        return multiPersonRenderTargets.get();
    }

    public int getMultiPersonScrollX()
    {
        return multiPersonScrollX;
    }

    public float getSavedCanvasBaseHeightPxForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return -1f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_H_SUFFIX, -1f);
    }

    public float getSavedCanvasBaseWidthPxForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return -1f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_BASE_W_SUFFIX, -1f);
    }

    public float getSavedCanvasClipTranslateXPxForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return 0f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TX_SUFFIX, 0f);
    }

    public float getSavedCanvasClipTranslateYPxForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return 0f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_CANVAS_CLIP_TY_SUFFIX, 0f);
    }

    public float getSavedRotationForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return 0f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_ROT_SUFFIX, 0f);
    }

    public float getSavedScaleForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return DEFAULT_CANVAS_SCALE;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_SCALE_SUFFIX, DEFAULT_CANVAS_SCALE);
    }

    public float getSavedTranslateXForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return 0f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TX_SUFFIX, 0f);
    }

    public float getSavedTranslateYForModelDirName(String modelDirName)
    {
        if (modelDirName == null) return 0f;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return getTransformFloat(prefs, modelDirName, PREF_LIVE2D_TRANSFORM_TY_SUFFIX, 0f);
    }

    public LAppTextureManager getTextureManager()
    {
        if (textureManager != null) return textureManager;

        synchronized (LAppDelegate.class)
        {
            if (textureManager == null)
            {
                textureManager = new LAppTextureManager();
            }
            return textureManager;
        }
    }

    public LAppView getView()
    {
        return view;
    }

    public int getWindowHeight()
    {
        return windowHeight;
    }

    public int getWindowWidth()
    {
        return windowWidth;
    }

    public boolean isSoundEnabled()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        return prefs.getBoolean(PREF_LIVE2D_SOUND_ENABLED, false);
    }

    public void setSoundEnabled(boolean enabled)
    {
        LauncherFlags.getPrefs().edit().putBoolean(PREF_LIVE2D_SOUND_ENABLED, enabled).apply();
    }

    private void startAccelHelper(Activity act)
    {
        try
        {
            accelHelper = new AccelHelper(act);
            accelHelper.stop();
        }
        catch (Throwable ignored)
        {
            accelHelper = null;
        }
    }

    public interface FrameCaptureCallback
    {
        void onCaptured(int width, int height, int[] argbPixels);
    }

    public static final class MultiPersonRenderTargets
    {
        public final int[] screenIndices;
        public final String[] modelDirNames;

        public MultiPersonRenderTargets(int[] indices, String[] dirNames)
        {
            screenIndices = indices;
            modelDirNames = dirNames;
        }
    }

    public static final class ScreenModelSelection
    {
        public final String dirName;
        public final int modelType;

        public ScreenModelSelection(String dirName, int modelType)
        {
            this.dirName = dirName;
            this.modelType = modelType;
        }
    }

    public static class FrameCaptureRequest
    {
        public final int width;
        public final int height;
        public final FrameCaptureCallback callback;

        public FrameCaptureRequest(int width, int height, FrameCaptureCallback callback)
        {
            this.width = width;
            this.height = height;
            this.callback = callback;
        }
    }
    public static final float DEFAULT_CANVAS_SCALE = 1.5f;
    public static final float MAX_CANVAS_SCALE = 6.0f;
    public static float motionLoopIntervalSeconds = 2.0f;
    public static float motionMaxPlaySeconds = 8.0f;

    /**
     * Clears all multi-person render state.
     */
    public void clearMultiPersonRenderState()
    {
        multiPersonRenderTargets.set(null);
        multiPersonScrollX = 0;
        multiPersonPageWidth = 0;
        multiPersonPageStride = 0;
        multiPersonPageCount = 0;
        multiPersonActivePageIndex = 0;
    }

    /**
     * Sets the render targets for multi-person mode; the arrays are copied and published as one bundle.
     * Invalid or mismatched arrays clear the targets.
     */
    public void setMultiPersonRenderTargets(int[] indices, String[] dirNames)
    {
        if (indices == null || dirNames == null || indices.length == 0 || indices.length != dirNames.length)
        {
            multiPersonRenderTargets.set(null);
            return;
        }
        multiPersonRenderTargets.set(new MultiPersonRenderTargets(indices.clone(), dirNames.clone()));
    }

    /**
     * Updates the multi-person scroll state.
     */
    public void setMultiPersonScrollState(int scrollX, int pageWidth, int pageStride, int pageCount)
    {
        multiPersonScrollX = (scrollX < 0) ? 0 : scrollX;
        multiPersonPageWidth = (pageWidth <= 0) ? 1 : pageWidth;
        multiPersonPageStride = (pageStride <= 0) ? multiPersonPageWidth : pageStride;
        multiPersonPageCount = (pageCount < 0) ? 0 : pageCount;
    }

    /**
     * Overload that uses the page width as the page stride.
     */
    public void setMultiPersonScrollState(int scrollX, int pageWidth, int pageCount)
    {
        setMultiPersonScrollState(scrollX, pageWidth, pageWidth, pageCount);
    }

    public void setMultiPersonActivePageIndex(int pageIndex)
    {
        multiPersonActivePageIndex = (pageIndex <= 0) ? 0 : pageIndex;
    }

    private static void removeTransformPrefsForModelDirName(SharedPreferences.Editor editor, String modelDirName, String suffix)
    {
        // 删除两种模式键与 legacy 键。
        editor.remove(getTransformKeyForMode(modelDirName, suffix, false));
        editor.remove(getTransformKeyForMode(modelDirName, suffix, true));
        editor.remove(getLegacyTransformKey(modelDirName, suffix));
    }

    public static void pinModelToPrefs(String modelDirName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        Set<String> pinned = new LinkedHashSet<>(getPinnedModelSetFromPrefs());
        pinned.add(modelDirName);
        savePinnedModelSetToPrefsInternal(pinned);
    }

    public static Set<String> getPinnedModelSetFromPrefs()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        String raw = prefs.getString(PREF_LIVE2D_MODEL_PINNED, "");
        return new LinkedHashSet<>(splitCsv(raw));
    }

    public static void savePinnedModelSetToPrefs(Set<String> pinnedSet)
    {
        savePinnedModelSetToPrefsInternal(pinnedSet);
    }

    private static void savePinnedModelSetToPrefsInternal(Set<String> pinnedSet)
    {
        if (pinnedSet == null || pinnedSet.isEmpty())
        {
            LauncherFlags.getPrefs().edit().remove(PREF_LIVE2D_MODEL_PINNED).apply();
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String dirName : pinnedSet)
        {
            if (dirName == null || dirName.isEmpty()) continue;
            if (builder.length() > 0) builder.append(",");
            builder.append(dirName);
        }
        LauncherFlags.getPrefs().edit()
            .putString(PREF_LIVE2D_MODEL_PINNED, builder.toString())
            .apply();
    }

    public static List<String> getModelOrderFromPrefs()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        String raw = prefs.getString(PREF_LIVE2D_MODEL_ORDER, "");
        return splitCsv(raw);
    }

    public static void saveModelOrderToPrefs(List<String> dirNames)
    {
        if (dirNames == null || dirNames.isEmpty())
        {
            LauncherFlags.getPrefs().edit().remove(PREF_LIVE2D_MODEL_ORDER).apply();
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String dirName : dirNames)
        {
            if (dirName == null || dirName.isEmpty()) continue;
            if (builder.length() > 0) builder.append(",");
            builder.append(dirName);
        }
        LauncherFlags.getPrefs().edit()
            .putString(PREF_LIVE2D_MODEL_ORDER, builder.toString())
            .apply();
    }

    /**
     * 选择器列数；范围 2..6，默认 4。
     */
    public static int getModelSelectorSpanCountFromPrefs()
    {
        SharedPreferences prefs = LauncherFlags.getPrefs();
        int span = prefs.getInt(PREF_LIVE2D_MODEL_SELECTOR_SPAN_COUNT, 4);
        if (span < 2) return 2;
        if (span > 6) return 6;
        return span;
    }

    public static void saveModelSelectorSpanCountToPrefs(int spanCount)
    {
        int clamped = spanCount;
        if (clamped < 2) clamped = 2;
        else if (clamped > 6) clamped = 6;
        LauncherFlags.getPrefs().edit()
            .putInt(PREF_LIVE2D_MODEL_SELECTOR_SPAN_COUNT, clamped)
            .apply();
    }

    private static List<String> splitCsv(String raw)
    {
        if (raw == null || raw.isEmpty()) return new ArrayList<>();
        String[] parts = raw.split(",");
        ArrayList<String> out = new ArrayList<>();
        for (String part : parts)
        {
            if (part == null) continue;
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            out.add(trimmed);
        }
        return out;
    }

    public static void saveCurrentExpressionToPrefs(String modelDirName, String expressionFile)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        LauncherFlags.getPrefs().edit()
            .putString(PREF_LIVE2D_CURRENT_EXPR_PREFIX + modelDirName,
                expressionFile == null ? "" : expressionFile)
            .apply();
    }

    public static void saveLastModel2SettingJsonNameToPrefs(String modelDirName, String settingJsonName)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
        String key = getModel2SettingJsonKey(modelDirName);
        if (settingJsonName == null || settingJsonName.isEmpty())
        {
            editor.remove(key);
        }
        else
        {
            editor.putString(key, settingJsonName);
        }
        editor.apply();
    }

    public static void saveLastModel2TexturePathToPrefs(String modelDirName, String texturePath)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
        String key = getModel2TexturePathKey(modelDirName);
        if (texturePath == null || texturePath.isEmpty())
        {
            editor.remove(key);
        }
        else
        {
            editor.putString(key, texturePath);
        }
        editor.apply();
    }

    public static void saveMultiPersonEnabledToPrefs(boolean enabled)
    {
        LauncherFlags.getPrefs().edit()
            .putBoolean(PREF_LIVE2D_MULTI_PERSON_ENABLED, enabled)
            .apply();
    }

    public static void saveScreenModelSelectionToPrefs(int screenIndex, String dirName, int modelType)
    {
        int normalizedIndex = (screenIndex >= 0) ? screenIndex : 0;
        SharedPreferences.Editor editor = LauncherFlags.getPrefs().edit();
        String dirKey = getScreenModelDirKey(normalizedIndex);
        String typeKey = getScreenModelTypeKey(normalizedIndex);
        if (dirName == null || dirName.isEmpty())
        {
            editor.remove(dirKey);
            editor.remove(typeKey);
        }
        else
        {
            editor.putString(dirKey, dirName);

            if (modelType == MODEL_TYPE_MODEL2 || modelType == MODEL_TYPE_MODEL3 || modelType == MODEL_TYPE_MMD) {
                editor.putInt(typeKey, modelType);
            } else {
                editor.remove(typeKey);
            }
        }
        editor.apply();
    }

    public static void saveWatermarkExpressionNamesToPrefs(String modelDirName, Set<String> keepExpressionNames)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        LauncherFlags.getPrefs().edit()
            .putStringSet(PREF_LIVE2D_WATERMARK_EXPRS_PREFIX + modelDirName,
                keepExpressionNames == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(keepExpressionNames))
            .apply();
    }

    private static String getScreenModelTypeKey(int screenIndex)
    {
        return PREF_LIVE2D_SCREEN_MODEL_TYPE_PREFIX + screenIndex;
    }

    public static void saveWatermarkRemovalToPrefs(String modelDirName, boolean enabled)
    {
        if (modelDirName == null || modelDirName.isEmpty()) return;
        LauncherFlags.getPrefs().edit()
            .putBoolean(PREF_LIVE2D_WATERMARK_ON_PREFIX + modelDirName, enabled)
            .apply();
    }

}
