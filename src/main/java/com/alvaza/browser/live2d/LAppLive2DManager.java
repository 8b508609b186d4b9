/*
 * Manages the Live2D Cubism models for the app. It scans the live2d folder under the app's files
 * directory for model folders, loads a folder's model, and updates and draws the loaded models
 * each frame. Models live in three places that can share the same LAppModel objects: the current
 * list `models`, an access-ordered scene cache keyed by folder name, and per-screen multi-person
 * scenes keyed by screen index. Models are never freed directly: deleteModels flags and queues
 * them, and flushPendingDeleteModelsOnGlThread calls deleteModel, which both render paths do at
 * the start of a frame. Static slots hold separate launcher and activity managers, and s_instance
 * points at whichever one is active.
 */
package com.alvaza.browser.live2d;


import app.text.StringFormatter;

import androidx.activity.n_2;
import app.files.StringUtils;
import app.files.ThreadUtils;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.live2d.framework.CubismFramework;
import com.alvaza.browser.live2d.framework.math.CubismMatrix44;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import com.alvaza.browser.live2d.framework.motion.ACubismMotion;
import com.alvaza.browser.live2d.framework.motion.IBeganMotionCallback;
import com.alvaza.browser.live2d.framework.motion.IFinishedMotionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在示例应用中管理 Cubism 模型。
 * 用于控制场景切换和模型的生成/销毁。
 */
public class LAppLive2DManager
{
    /**
     * Upper bound for the multi-person screen cache; setMaxMultiPersonScreenCacheSize clamps to
     * the same value, 16, written there as a literal.
     */
    public static final int MAX_MULTI_PERSON_SCREEN_COUNT = 16;

    /**
     * Folder name under live2d that setUpModel and resolveFallbackModelDirName skip, so it is
     * never offered as a model.
     */
    public static final String TMP = "tmp";

    // 持有点击动作完成时执行的回调。
    @SuppressWarnings("FieldCanBeLocal")
    private static final FinishedMotion finishedMotion = new FinishedMotion();
    // <= 0 表示禁用“多人屏幕”模型缓存的裁剪；> 0 表示限制缓存的场景数量上限。
    private static int maxMultiPersonScreenCount = 16;
    // 创建模型时持有的列表。
    private final List<LAppModel> models = new ArrayList<>();
    /**
     * One entry of multiPersonScreenScenes: the models loaded for one screen, plus the folder they
     * came from, so a request for a different folder can be detected and the old models released.
     */
    public static final class MultiPersonScreenScene
    {
        /**
         * Same value as the map key the scene is stored under.
         */
        public final int screenIndex;

        /**
         * Compared in getOrCreateMultiPersonScreenModelsLocked and
         * areMultiPersonScreenScenesCached to decide whether the cached models still match the
         * requested folder.
         */
        public final String modelDirName;

        /**
         * The list handed back to callers of getOrCreateMultiPersonScreenModels; its models are
         * queued for release when the scene is replaced, trimmed or cleared.
         */
        public final ArrayList<LAppModel> models;

        public MultiPersonScreenScene(int screenIndex, String modelDirName, ArrayList<LAppModel> models)
        {
            this.screenIndex = screenIndex;
            this.modelDirName = modelDirName;
            this.models = models;
        }
    }

    /**
     * Where a model folder's files live and which model json inside it to load; built by
     * setUpModel and by setModelJsonNameForDirName.
     */
    public static final class ModelEntry
    {
        /**
         * Absolute folder path that createSceneModels passes to LAppModel.loadAssets as the root.
         */
        public final String baseDirPath;

        /**
         * Json file name relative to baseDirPath, for example sample.model3.json.
         */
        public final String modelJsonName;

        /**
         * Private, so entries are only ever built inside this manager.
         */
        private ModelEntry(String baseDirPath, String modelJsonName)
        {
            this.baseDirPath = baseDirPath;
            this.modelJsonName = modelJsonName;
        }
    }

    // 需要销毁（release）的 LAppModel 队列，在 GL 线程执行 release。
    private final CopyOnWriteArrayList<LAppModel> pendingDeleteModels = new CopyOnWriteArrayList<>();

    /**
     * 在 GL 线程执行真正 release。
     */
    private void flushPendingDeleteModelsOnGlThread()
    {
        // The early exit keeps this per-frame call cheap when nothing is queued.
        if (pendingDeleteModels.isEmpty()) return;

        // 这里通过迭代 + removeAll 来避免在遍历过程中并发修改 CopyOnWriteArrayList。
        ArrayList<LAppModel> snapshot = new ArrayList<>();
        // Copying first and then removing exactly the copied items means a model queued by another
        // thread during the copy stays in the queue for the next flush instead of being dropped.
        for (LAppModel m : pendingDeleteModels)
        {
            snapshot.add(m);
        }
        pendingDeleteModels.removeAll(snapshot);

        // Releases run only after the models have left the queue, so a deleteModel that throws
        // does not leave its model queued to be released again on the next flush.
        for (LAppModel m : snapshot)
        {
            if (m == null) continue;
            try
            {
                // deleteModel runs on whichever thread called the flush; the render paths call it
                // at the start of each frame, while releaseAllModel and the multi-screen methods
                // call it directly.
                m.deleteModel();
            }
            catch (Throwable ignored)
            {
                // release 失败不应影响渲染循环
            }
        }
    }

    // 当前模型目录（modelDir）中的索引
    private volatile int currentModel;

    // 模型目录名列表。
    private final List<String> modelDir = new ArrayList<>();

    // modelDir 目录名 -> 根目录 + modelJsonName 的映射。
    // modelJsonName 为空时，默认使用“目录名 + .model3.json”。
    private final Map<String, ModelEntry> modelEntryMap = new HashMap<>();

    // 投影矩阵
    private final CubismMatrix44 projection = CubismMatrix44.create();

    // 当前选中的模型目录名。
    private String currentModelDirName;

    /**
     * Read by onUpdate on each frame; onUpdateModels ignores it and still draws any list passed to
     * it.
     */
    private volatile boolean singleSceneRenderEnabled = true;

    // 按 screenIndex 缓存多人屏幕的模型场景。
    private final LinkedHashMap<Integer, MultiPersonScreenScene> multiPersonScreenScenes = new LinkedHashMap<>(16, 0.75f, true);

    // 允许同时缓存的模型场景（目录切换）数量上限。
    // 这里默认 3，意味着通常缓存“当前场景 + 最近 2 个场景”。
    private int maxCachedSceneCount = 3;

    // 场景缓存：modelDirName -> models
    // 用于避免重复加载。
    private final LinkedHashMap<String, ArrayList<LAppModel>> sceneCache = new LinkedHashMap<>(8, 0.75f, true);
    /**
     * 构造函数
     */
    private LAppLive2DManager()
    {
    }

    /**
     * 返回类的实例（单例）。
     * 如果实例尚未生成，则生成新实例。
     *
     * @return 类的实例
     */
    public static LAppLive2DManager getInstance()
    {
        // Lazily builds a manager that sits in neither the launcher nor the activity slot, so
        // releaseLauncherInstance and releaseActivityInstance leave it as the active one.
        if (s_instance == null)
        {
            s_instance = new LAppLive2DManager();
        }

        return s_instance;
    }
    /**
     * The manager that getInstance returns; the use, reset and release methods repoint it at the
     * launcher or activity manager, or clear it.
     */
    private static LAppLive2DManager s_instance;

    /**
     * Each slot keeps its own manager with its own lists and caches, so moving s_instance between
     * them does not reload any model.
     */
    private static LAppLive2DManager s_activityInstance;
    private static LAppLive2DManager s_launcherInstance;

    /**
     * Builds <files dir>/live2d/<modelName>, or <files dir>/live2d when modelName is empty, and
     * calls mkdirs when the folder does not exist, so even plain lookups create folders. For
     * "alpha" the result is files/live2d/alpha.
     */
    public static File getLive2dModelDir(String modelName)
    {
        String rootPathString;
        File cacheDir = CandyApplication.appContext.getFilesDir();
        rootPathString = cacheDir.getAbsolutePath();
        File rootPath = new File(rootPathString);
        StringBuilder l2dPathStringBuilder = StringFormatter.start("live2d");

        if (StringUtils.isNotEmpty(modelName))
        {
            l2dPathStringBuilder.append("/");
            l2dPathStringBuilder.append(modelName);
        }
        String l2dPathString = l2dPathStringBuilder.toString();
        File l2dPath = new File(rootPath, l2dPathString);
        if (!l2dPath.exists())
        {
            l2dPath.mkdirs();
        }
        return l2dPath;
    }

    /**
     * Root folder that holds one subfolder per model; it is also created on demand.
     */
    public static File getLive2dDir()
    {
        return getLive2dModelDir(null);
    }

    /**
     * An empty name gives live2d/preview.png; otherwise the result is live2d/<name>/<name>.png,
     * for example live2d/alpha/alpha.png, and the model folder is created as a side effect.
     */
    public static File getModelThumbnailFile(String modelName)
    {
        if (StringUtils.isEmpty(modelName))
        {
            return new File(getLive2dDir(), "preview.png");
        }
        else
        {
            return new File(getLive2dModelDir(modelName), StringFormatter.append(modelName, ".png"));
        }
    }

    /**
     * Creates the launcher manager on first use without making it active; useLauncherInstance does
     * that.
     */
    public static LAppLive2DManager getLauncherInstance()
    {
        if (s_launcherInstance == null)
        {
            s_launcherInstance = new LAppLive2DManager();
        }

        return s_launcherInstance;
    }

    /**
     * Creates the activity manager on first use without making it active; useActivityInstance does
     * that.
     */
    public static LAppLive2DManager getActivityInstance()
    {
        if (s_activityInstance == null)
        {
            s_activityInstance = new LAppLive2DManager();
        }

        return s_activityInstance;
    }

    /**
     * Drops the launcher slot and, when that manager is the active one, clears s_instance too, so
     * the next getInstance builds a fresh manager. Only references are dropped here; the models
     * are released through releaseAllModel or releaseRetainedModels.
     */
    public static void releaseLauncherInstance()
    {
        if (s_instance == s_launcherInstance)
        {
            s_instance = null;
        }
        s_launcherInstance = null;
    }

    /**
     * Mirror of releaseLauncherInstance for the activity slot.
     */
    public static void releaseActivityInstance()
    {
        if (s_instance == s_activityInstance)
        {
            s_instance = null;
        }
        s_activityInstance = null;
    }

    /**
     * Replaces the launcher slot with a new manager and makes it active, so its folder list, model
     * list and caches all start empty.
     */
    public static LAppLive2DManager resetLauncherInstance()
    {
        LAppLive2DManager manager = new LAppLive2DManager();
        s_launcherInstance = manager;
        s_instance = manager;
        return manager;
    }

    /**
     * Mirror of resetLauncherInstance for the activity slot.
     */
    public static LAppLive2DManager resetActivityInstance()
    {
        LAppLive2DManager manager = new LAppLive2DManager();
        s_activityInstance = manager;
        s_instance = manager;
        return manager;
    }

    /**
     * 释放类的实例（单例）。
     */
    public static void releaseInstance()
    {
        // Clearing whichever slot matches stops that slot from handing back the manager that was
        // just released.
        if (s_instance == null)
        {
            return;
        }

        if (s_instance == s_launcherInstance)
        {
            s_launcherInstance = null;
        }
        if (s_instance == s_activityInstance)
        {
            s_activityInstance = null;
        }
        s_instance = null;
    }

    /**
     * Makes the launcher manager active, creating it if needed; later getInstance calls return it
     * until another use, reset or release call.
     */
    public static LAppLive2DManager useLauncherInstance()
    {
        s_instance = getLauncherInstance();
        return s_instance;
    }

    /**
     * Makes the activity manager active, creating it if needed.
     */
    public static LAppLive2DManager useActivityInstance()
    {
        s_instance = getActivityInstance();
        return s_instance;
    }

    /**
     * @return 当前模型目录的索引。
     */
    public int getCurrentModel()
    {
        // Index into modelDir, set by changeScene and bindMultiPersonScreenForInteraction; it is
        // volatile, so this unsynchronized read sees the latest write.
        return currentModel;
    }

    /**
     * 取得目录名容器。
     *
     * @param index 目录排列索引值
     * @return index 对应的目录名字符串。超出范围时返回 null。
     */
    public synchronized String getModelDirName(int index)
    {
        // May call setUpModel to rescan the disk before the lookup, so the first query can be
        // slow.
        if (n_2.F(modelDir))
        {
            setUpModel();
        }

        // Any index out of range, negative included, gives null instead of throwing.
        if (index >= 0 && index < modelDir.size())
        {
            return modelDir.get(index);
        }
        return null;
    }

    /**
     * Count taken after the possible rescan; folders without a model3 json are not counted.
     */
    public synchronized int getModelDirCount()
    {
        if (n_2.F(modelDir))
        {
            setUpModel();
        }
        return modelDir.size();
    }

    /**
     * 根据 dirName 获取其在 modelDir 中的索引。
     */
    public synchronized int getModelIndexByDirName(String dirName)
    {
        // Returning -1 for null matches what indexOf gives for an unknown name, so callers test a
        // single value.
        if (dirName == null)
        {
            return -1;
        }
        if (n_2.F(modelDir))
        {
            setUpModel();
        }
        return modelDir.indexOf(dirName);
    }

    /**
     * Prefers the base path found by the scan; otherwise it falls back to live2d/<dirName>, which
     * getLive2dModelDir creates on disk. Empty input gives an empty string.
     */
    public String getModelBaseDirPath(String dirName)
    {
        if (StringUtils.isEmpty(dirName))
        {
            return "";
        }
        ModelEntry entry = modelEntryMap.get(dirName);
        if (entry != null && !StringUtils.isEmpty(entry.baseDirPath))
        {
            return entry.baseDirPath;
        }
        return getLive2dModelDir(dirName).getAbsolutePath();
    }

    /**
     * Returns the stored json name, or else the <dirName>.model3.json convention, so "alpha" gives
     * alpha.model3.json.
     */
    public String getModelJsonName(String dirName)
    {
        if (StringUtils.isEmpty(dirName))
        {
            return "";
        }
        ModelEntry entry = modelEntryMap.get(dirName);
        if (entry != null && !StringUtils.isEmpty(entry.modelJsonName))
        {
            return entry.modelJsonName;
        }
        return StringFormatter.append(dirName, ".model3.json");
    }

    /**
     * Overrides the json to load for a folder while keeping its known base path, or the default
     * path when none is stored; empty arguments are ignored. A later setUpModel rebuilds the map
     * from disk and drops this override.
     */
    public synchronized void setModelJsonNameForDirName(String dirName, String modelJsonName)
    {
        if (StringUtils.isEmpty(dirName) || StringUtils.isEmpty(modelJsonName))
        {
            return;
        }
        ModelEntry oldEntry = modelEntryMap.get(dirName);
        String baseDir = oldEntry != null && !StringUtils.isEmpty(oldEntry.baseDirPath)
            ? oldEntry.baseDirPath
            : getLive2dModelDir(dirName).getAbsolutePath();
        modelEntryMap.put(dirName, new ModelEntry(baseDir, modelJsonName));
    }

    /**
     * 扫描 live2d 目录，收集模型目录名及其 model3.json 文件名。
     */
    public synchronized void setUpModel()
    {
        // Results collect in temporary containers and replace the fields only at the end, so a
        // scan that throws part way leaves the previous lists untouched.
        ArrayList<String> tempModelDir = new ArrayList<>();
        HashMap<String, ModelEntry> tempEntryMap = new HashMap<>();

        try
        {
            File rootDir = LAppLive2DManager.getLive2dDir();
            // list() gives null when the root is not a readable folder; both fields are then
            // emptied and the scan ends.
            String[] dirNames = rootDir.list();
            if (dirNames == null)
            {
                modelDir.clear();
                modelDir.addAll(tempModelDir);
                modelEntryMap.clear();
                modelEntryMap.putAll(tempEntryMap);
                return;
            }

            // A child is kept only when it is a non-empty folder that holds a model3 json.
            for (String dirName : dirNames)
            {
                // 忽略 tmp 目录。
                if (TMP.equals(dirName))
                {
                    continue;
                }
                File modelDir = new File(LAppLive2DManager.getLive2dDir(), dirName);
                // 目录时
                if (modelDir.isDirectory())
                {
                    String[] files = modelDir.list();
                    if (files == null || files.length == 0)
                    {
                        continue;
                    }
                    List<String> fileNames = Arrays.asList(files);

                    Collections.sort(fileNames);

                    // An exact <dir>.model3.json wins: folder alpha holding alpha.model3.json and
                    // a larger big.model3.json picks alpha.model3.json whatever the sizes.
                    String targetModelJson = dirName + ".model3.json";
                    String modelJson = null;
                    for (String fileName : fileNames)
                    {
                        if (targetModelJson.equals(fileName))
                        {
                            modelJson = fileName;
                            break;
                        }
                    }

                    // 若存在以文件夹名命名的 json 文件，则将其认定为 model3.json 并加载。
                    // 若不存在，则加载文件夹内体积最大的 .model3.json 文件。
                    if (modelJson == null)
                    {
                        modelJson = pickLargestModel3Json(modelDir);
                    }

                    // Folders with no model3 json, including ones holding only a Cubism 2
                    // .model.json, are left out of the list.
                    if (modelJson != null)
                    {
                        tempModelDir.add(dirName);
                        tempEntryMap.put(dirName, new ModelEntry(modelDir.getAbsolutePath(), modelJson));
                    }
                }
            }

            // Sorted so the indexes used by changeScene and nextScene follow name order; [beta,
            // alpha] becomes [alpha, beta], with alpha at index 0.
            Collections.sort(tempModelDir);

            modelDir.clear();
            modelDir.addAll(tempModelDir);
            modelEntryMap.clear();
            modelEntryMap.putAll(tempEntryMap);
        }
        catch (Exception e)
        {
            // Any failure is rethrown unchecked to callers such as changeScene and
            // getModelDirName, which do not catch it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the name of the largest file whose lowercased name ends in .model3.json, or null
     * when there is none. Only a strictly larger file replaces the best, so of two equal sizes the
     * one listed first wins, and listFiles promises no order.
     */
    private static String pickLargestModel3Json(File modelDir)
    {
        File[] files = modelDir.listFiles();
        if (files == null)
        {
            return null;
        }

        // Starting below zero lets even a 0-byte file be chosen when it is the only match.
        long bestSize = -1L;
        String bestName = null;
        for (File file : files)
        {
            if (file == null || !file.isFile())
            {
                continue;
            }
            String name = file.getName();
            if (name == null)
            {
                continue;
            }
            // Lowercasing accepts suffixes such as .MODEL3.JSON, while the original name is still
            // returned.
            String lower = name.toLowerCase();
            if (!lower.endsWith(".model3.json"))
            {
                continue;
            }
            long size = file.length();
            if (size > bestSize)
            {
                bestSize = size;
                bestName = name;
            }
        }
        return bestName;
    }

    /** True when live2d/<dirName> holds a Cubism 2 or 3 model json. */
    public static boolean isModelDirExisting(String dirName)
    {
        // Unlike setUpModel this also accepts a Cubism 2 .model.json, so a folder can pass here
        // and still be missing from modelDir.
        if (dirName == null || dirName.isEmpty()) return false;
        return findModelJson(new File(getLive2dDir(), dirName), false) != null;
    }

    /** True when live2d/<dirName> holds a *.model3.json. */
    public static boolean isV3ModelDir(String dirName)
    {
        // Same check limited to .model3.json, the only format that setUpModel lists.
        if (dirName == null || dirName.isEmpty()) return false;
        return findModelJson(new File(getLive2dDir(), dirName), true) != null;
    }

    /** The first model folder by name, or null when there is none. */
    public static String resolveFallbackModelDirName()
    {
        // Sorting makes the answer stable: names [beta, alpha, tmp] are checked as alpha, beta,
        // tmp, and tmp is skipped.
        String[] names = getLive2dDir().list();
        if (names == null) return null;
        Arrays.sort(names);
        for (String name : names)
        {
            if (!TMP.equals(name) && isModelDirExisting(name)) return name;
        }
        return null;
    }

    /** The first folder, breadth first down to maxDepth, that holds a model json; null if none. */
    public static File findModelDir(File root, int maxDepth)
    {
        // Depth 0 is root itself, so maxDepth 0 checks only root and maxDepth 1 checks root and
        // then its direct subfolders; a negative maxDepth checks nothing and returns null.
        List<File> level = new ArrayList<>();
        level.add(root);
        for (int depth = 0; depth <= maxDepth && !level.isEmpty(); depth++)
        {
            List<File> next = new ArrayList<>();
            for (File dir : level)
            {
                // A folder is returned as soon as it holds a json, before its children are listed,
                // so a shallower match beats a deeper one.
                if (findModelJson(dir, false) != null) return dir;
                File[] children = dir.listFiles(File::isDirectory);
                if (children != null) next.addAll(Arrays.asList(children));
            }
            level = next;
        }
        return null;
    }

    private static String findModelJson(File dir, boolean v3Only)
    {
        // A non-folder or an unreadable folder gives null instead of throwing.
        String[] files = dir.isDirectory() ? dir.list() : null;
        if (files == null) return null;
        for (String name : files)
        {
            String lower = name.toLowerCase();
            // The first match in list() order is returned; v3Only leaves out Cubism 2 .model.json
            // names.
            if (lower.endsWith(".model3.json") || (!v3Only && lower.endsWith(".model.json"))) return name;
        }
        return null;
    }

    public String getCurrentModelDirName()
    {
        return currentModelDirName;
    }

    /** Off while another backend shows the model: the single scene is then neither updated nor drawn. */
    public void setSingleSceneRenderEnabled(boolean enabled)
    {
        singleSceneRenderEnabled = enabled;
    }

    /** Queues the cached and multi-screen models for release; the GL thread flushes them. */
    public synchronized void releaseRetainedModels()
    {
        // Only queues the releases; the models are freed at the next flush, normally the next
        // frame drawn. Models shared by sceneCache and models are queued once, because
        // deleteModels checks the pendingDelete flag.
        clearMultiPersonScreenScenes();
        for (ArrayList<LAppModel> m : sceneCache.values())
        {
            deleteModels(m);
        }
        sceneCache.clear();
        deleteModels(models);
        models.clear();
        currentModelDirName = null;
    }

    /** On the GL thread after a new context: uploads the textures of the models that lack them. */
    public synchronized void retryTextureSetupOnGlThread()
    {
        // Models already queued for release are skipped; multi-person scenes are walked separately
        // because their models need not be in models.
        for (LAppModel model : models)
        {
            if (model != null && !model.pendingDelete.get()) model.setupTexturesIfNeeded();
        }
        for (MultiPersonScreenScene scene : multiPersonScreenScenes.values())
        {
            for (LAppModel model : scene.models)
            {
                if (model != null && !model.pendingDelete.get()) model.setupTexturesIfNeeded();
            }
        }
    }

    /** Told on the main thread, with the model folder, when the held (watermark) expressions were applied again. */
    public interface OnWatermarkStateChangedListener
    {
        /**
         * dirName is the folder that applyPersistedExpression was called with.
         */
        void onWatermarkStateChanged(String dirName);
    }

    /**
     * Set from outside; applyPersistedExpression reads it while holding the lock.
     */
    private OnWatermarkStateChangedListener watermarkStateListener;

    public void setOnWatermarkStateChangedListener(OnWatermarkStateChangedListener listener)
    {
        watermarkStateListener = listener;
    }

    /**
     * Static helper that ignores a null listener.
     */
    public static void dispatchWatermarkState(OnWatermarkStateChangedListener listener, String dirName)
    {
        if (listener != null) listener.onWatermarkStateChanged(dirName);
    }

    /** Re-applies the saved expression and, when watermark removal is on, the held expressions. */
    public synchronized void applyPersistedExpression(String dirName)
    {
        // All three values are read per folder from preferences through LAppDelegate.
        String expression = LAppDelegate.getCurrentExpressionFromPrefs(dirName);
        boolean holdWatermark = LAppDelegate.isWatermarkRemovalEnabledFromPrefs(dirName);
        Set<String> saved = LAppDelegate.getWatermarkExpressionNamesFromPrefs(dirName);
        for (LAppModel model : models)
        {
            if (model == null || model.pendingDelete.get()) continue;
            // With holding off, null clears the held expressions. With it on, the saved set is
            // used when present, else the names from getKeywordWatermarkExpressionNames.
            model.setPersistentExpressions(!holdWatermark ? null : saved != null ? saved : model.getKeywordWatermarkExpressionNames());
            // The saved expression is applied after the held ones are set; a null saved name
            // leaves each model's current expression in place.
            if (expression != null) model.setExpression(expression);
        }
        // Posts an ActionRunnable, built from the listener and dirName, to the main thread after
        // every model has been updated.
        if (watermarkStateListener != null) ThreadUtils.runOnMainThread(new ActionRunnable(watermarkStateListener, 1, dirName));
    }

    /** Shows the next expression of the current models and remembers it for the model folder. */
    public synchronized void cycleNextExpression()
    {
        // Only models whose cycleNextExpression returns true are saved, under the current folder
        // name; with several models the last one saved wins.
        for (LAppModel model : models)
        {
            if (model != null && !model.pendingDelete.get() && model.cycleNextExpression())
            {
                LAppDelegate.saveCurrentExpressionToPrefs(currentModelDirName, model.getCurrentExpressionName());
            }
        }
    }

    /** The models shown on a screen: its multi-person scene, else the single scene. */
    private synchronized List<LAppModel> getModelsForScreen(int screenIndex)
    {
        // The copy lets callers iterate without the lock while models or scenes change; the get on
        // the access-ordered map also marks that screen as recently used.
        MultiPersonScreenScene scene = multiPersonScreenScenes.get(screenIndex);
        return new ArrayList<>(scene != null ? scene.models : models);
    }

    /**
     * Works on a copy from getModelsForScreen and starts each live model's sequence at FORCE
     * priority.
     */
    public void playAllMotionsOnceSequentialForScreen(int screenIndex)
    {
        for (LAppModel model : getModelsForScreen(screenIndex))
        {
            if (model != null && !model.pendingDelete.get()) model.playAllMotionsOnceSequential(LAppDefine.Priority.FORCE.getPriority());
        }
    }

    /**
     * True as soon as one live model on the screen reports its play-all sequence running; false
     * for an empty screen.
     */
    public boolean isAnyPlayAllMotionsRunningForScreen(int screenIndex)
    {
        for (LAppModel model : getModelsForScreen(screenIndex))
        {
            if (model != null && !model.pendingDelete.get() && model.isPlayAllMotionsRunning()) return true;
        }
        return false;
    }

    /**
     * 释放全部模型。
     */
    public void releaseAllModel()
    {
        // 先销毁当前处于队列中的模型。
        flushPendingDeleteModelsOnGlThread();

        // 释放多屏场景缓存的模型实例。
        clearMultiPersonScreenScenes();

        // 再次 flush，处理 clearMultiPersonScreenScenes() 新加入的待销毁项。
        flushPendingDeleteModelsOnGlThread();

        // 释放 sceneCache 中缓存的模型实例。
        // sceneCache 与 models 可能共享同一批 LAppModel 引用。
        for (ArrayList<LAppModel> m : sceneCache.values())
        {
            // deleteModels skips models already flagged, so a model held both here and in models
            // is queued only once.
            deleteModels(m);
        }
        // 再次 flush，确保 release 立即生效
        flushPendingDeleteModelsOnGlThread();

        // Cleared only after its values were queued, since the loop above reads them.
        sceneCache.clear();

        // 释放当前主循环正在渲染使用的模型列表。
        deleteModels(models);
        // Flushed before clearing, so every model in models has run deleteModel, on this caller's
        // thread, by the time the list empties.
        flushPendingDeleteModelsOnGlThread();
        models.clear();

        // 清空当前已选择的模型目录。
        currentModelDirName = null;
    }

    public void playAllMotionsOnceSequentialOnGlThread()
    {
        // Index loop over the single-scene list; getModel gives null past the end, which covers
        // the list shrinking during the loop.
        final int size = getModelNum();
        for (int i = 0; i < size; i++)
        {
            final LAppModel model = getModel(i);
            if (model == null) continue;
            model.playAllMotionsOnceSequential(LAppDefine.Priority.FORCE.getPriority());
        }
    }

    public void replayLoadMotionTickOnGlThread()
    {
        final int size = getModelNum();
        for (int i = 0; i < size; i++)
        {
            final LAppModel model = getModel(i);
            if (model == null) continue;
            // Groups are dumped before playing, so the log shows what was available.
            String groups = model.dumpMotionGroups();
            LAppPal.printLog("replayLoadMotionTickOnGlThread: start. groups=" + groups);
            // An already running sequence is left alone rather than restarted.
            if (model.isPlayAllMotionsRunning())
            {
                LAppPal.printLog("replayLoadMotionTickOnGlThread: playAll running.");
            }
            else
            {
                model.playAllMotionsOnceSequential(LAppDefine.Priority.FORCE.getPriority());
                // If the sequence is running right after the start call, a motion was found;
                // otherwise the groups are logged to show that nothing was playable.
                LAppPal.printLog(model.isPlayAllMotionsRunning()
                    ? "replayLoadMotionTickOnGlThread: played."
                    : StringFormatter.append("replayLoadMotionTickOnGlThread: no playable motion. groups=", groups));
            }
        }
    }

    public void startAllMotionsLoopOnGlThread(final float intervalSeconds)
    {
        final int size = getModelNum();
        for (int i = 0; i < size; i++)
        {
            final LAppModel model = getModel(i);
            if (model == null) continue;
            // intervalSeconds passes unchanged to each model's loop at FORCE priority.
            model.startAllMotionsLoop(LAppDefine.Priority.FORCE.getPriority(), intervalSeconds);
        }
    }

    public void stopAllMotionsLoopOnGlThread()
    {
        final int size = getModelNum();
        for (int i = 0; i < size; i++)
        {
            final LAppModel model = getModel(i);
            if (model == null) continue;
            model.stopAllMotionsLoop();
        }
    }

    /**
     * Evicts the least recently used scenes until the cache fits, but never the one named by
     * currentModelDirName. With limit 3, access order [A, B, C, D] and current A, B is removed and
     * [A, C, D] remains.
     */
    private void trimSceneCacheLocked()
    {
        // 至少缓存 1 个（当前展示的场景）。
        if (maxCachedSceneCount < 1)
        {
            // The clamp keeps the limit from dropping below the single current scene.
            maxCachedSceneCount = 1;
        }

        while (sceneCache.size() > maxCachedSceneCount)
        {
            String eldestKey = null;
            for (String key : sceneCache.keySet())
            {
                if (key == null) continue;
                if (key.equals(currentModelDirName)) continue;
                eldestKey = key;
                break;
            }
            // Only the current scene is left, so the loop stops even if the cache is still over
            // the limit.
            if (eldestKey == null)
            {
                break;
            }
            // The evicted models are only queued here; they are freed at the next flush.
            ArrayList<LAppModel> old = sceneCache.remove(eldestKey);
            deleteModels(old);
        }
    }

    /**
     * Runs one frame for a list: flush queued releases, then for each live model build the
     * projection, update it and draw it between the view's pre and post hooks. Release is checked
     * before any work, again after preModelDraw and again after update, and an exception skips
     * only that model.
     */
    private void updateAndDrawModels(List<LAppModel> modelList, LAppView view, int windowWidth, int windowHeight)
    {
        if (n_2.F(modelList))
        {
            return;
        }

        // 在渲染上下文中真正 release 已标记删除的模型。
        flushPendingDeleteModelsOnGlThread();

        // 快照：防止渲染期间底层列表被并发修改
        ArrayList<LAppModel> modelsSnapshot = new ArrayList<>(modelList);

        // 为每个模型更新并绘制
        for (int i = 0; i < modelsSnapshot.size(); i++)
        {
            LAppModel model = modelsSnapshot.get(i);
            if (model == null) continue;
            // Flagged models are skipped even before the flush frees them, so a queued model is
            // never updated again.
            if (model.pendingDelete.get()) continue;

            // Check if the model is still valid (not released)
            CubismModel cubismModel = model.getModel();
            if (cubismModel == null)
            {
                continue;
            }

            // Additional safety check: try to access the model to see if it's been released
            com.live2d.sdk.cubism.core.CubismModel coreModel = null;
            try {
                coreModel = cubismModel.getNativeModel();
                if (coreModel == null) {
                    LAppPal.printLog("Model at index " + i + " core model is null, skipping.");
                    continue;
                }
                // Check if the native handle is valid
                if (coreModel.getNativeHandle() == 0) {
                    LAppPal.printLog("Model at index " + i + " has invalid native handle, skipping.");
                    continue;
                }
            } catch (Exception e) {
                LAppPal.printLog("Model at index " + i + " native handle check failed: " + e.getMessage());
                continue;
            }

            try
            {
                // 将投影矩阵置为单位矩阵
                projection.loadIdentity();
                
                // projection is one field reused for every model, so it is reset to identity
                // before each model's scale is applied.
                float modelWidth = cubismModel.getCanvasWidth();
                float modelHeight = cubismModel.getCanvasHeight();
                
                // Portrait window: r is width over height and ar the model canvas aspect. A
                // 1080x1920 window with a 2x2 canvas gives r = 0.5625 and ar = 1 > r, so the model
                // matrix width becomes 2 and y is scaled by 0.5625; a 1x2 canvas gives ar = 0.5,
                // so x is scaled by 1920/1080 instead.
                if (windowWidth < windowHeight)
                {
                    float width = windowWidth;
                    float height = windowHeight;
                    float r = height > 0 ? width / height : 1.0f;
                    // Avoid potential division by zero
                    float ar = modelHeight > 0 ? modelWidth / modelHeight : 0.0f;
                    if (ar > r)
                    {
                        model.getModelMatrix().setWidth(2.0f);
                        projection.scale(1.0f, (float) windowWidth / windowHeight);
                    }
                    else
                    {
                        projection.scale((float) windowHeight / windowWidth, 1.0f);
                    }
                }
                else
                {
                    // Landscape or square window: x is scaled by height over width, 0.5625 for
                    // 1920x1080 and 1 for 1000x1000.
                    projection.scale((float) windowHeight / windowWidth, 1.0f);
                }

                // The flips multiply onto the aspect scale and mirror the whole canvas.
                if (view.isCanvasFlipX())
                {
                    projection.scaleRelative(-1.0f, 1.0f);
                }

                if (view.isCanvasFlipY())
                {
                    projection.scaleRelative(1.0f, -1.0f);
                }

                // The view hook runs before the recheck below, so a release that happens during it
                // is still caught.
                view.preModelDraw(model);
                
                // 在渲染上下文（GL 线程）里再次确认：绘制前发生的 release 才会立刻生效。
                if (model.pendingDelete.get() || model.getModel() == null)
                {
                    LAppPal.printLog("Model at index " + i + " was released before update, skipping.");
                    continue;
                }

                // If the core handle is invalid, skip this frame.
                coreModel = model.getModel().getNativeModel();
                if (coreModel == null || coreModel.getNativeHandle() == 0)
                {
                    LAppPal.printLog("Model at index " + i + " native handle became invalid before update, skipping.");
                    continue;
                }

                // 更新模型
                model.update();
                
                // 更新完成后再次检查模型是否被释放
                if (model.pendingDelete.get() || model.getModel() == null)
                {
                    LAppPal.printLog("Model at index " + i + " was released before draw, skipping.");
                    continue;
                }
                
                // Draw model itself
                model.draw(projection);

                // postModelDraw is skipped whenever update or draw throws, because the catch
                // blocks leave this iteration.
                view.postModelDraw(model);
            }
            catch (IllegalStateException e)
            {
                // If the model has been released, `getModelMatrix()` will throw IllegalStateException
                LAppPal.printLog("Model at index " + i + " has been released: " + e.getMessage());
                continue;
            }
            catch (Exception e)
            {
                // Catch any other exceptions
                LAppPal.printLog("Error drawing model at index " + i + ": " + e.getMessage());
                continue;
            }
        }
    }

    /**
     * 指定目录名对应的场景。
     * 使相应的模型成为显示、读取对象。
     *
     * @param index 要在场景中指定的目录索引值
     */
    public synchronized void changeScene(int index)
    {
        // May rescan the disk first; if the list is still unusable after that, the call returns
        // and leaves the current models in place.
        if (n_2.F(modelDir))
        {
            setUpModel();
        }

        if (n_2.F(modelDir))
        {
            // setUpModel 失败时直接返回，避免后续引用空值
            return;
        }

        final int modelDirSize = modelDir.size();
        // An out-of-range index falls back to folder 0, so index 7 with 5 folders loads
        // modelDir.get(0).
        if (index < 0 || index >= modelDirSize)
        {
            index = 0;
        }
        currentModel = index;

        String model = modelDir.get(index);
        // Set before the trim below, so trimSceneCacheLocked never evicts the scene being switched
        // to.
        currentModelDirName = model;

        // 优先从缓存复用，避免每次切换都重新加载模型资源。
        ArrayList<LAppModel> cached = sceneCache.get(model);
        // Only a cache miss loads assets from disk; a hit also becomes most recently used through
        // the get.
        boolean createdNew = (cached == null);
        if (createdNew)
        {
            cached = createSceneModels(model);
            sceneCache.put(model, cached);
            trimSceneCacheLocked();
        }

        // 将 models 切换到当前场景模型列表。
        // 注意：这里只切换引用，不会清空 cache 内容。
        models.clear();
        // models now holds the same LAppModel objects as the cache entry, so a release through
        // either one flags the same models.
        models.addAll(cached);

        LAppView.RenderingTarget scene = LAppView.RenderingTarget.NONE;
        LAppView view = LAppDelegate.getInstance().getView();
        if (view != null)
        {
            // 仅首次加载该场景模型时再触发淡入。
            if (createdNew)
            {
                view.startCanvasFadeIn();
            }
            // Draws through the view frame buffer with a black clear color.
            view.switchRenderingTarget(LAppView.RenderingTarget.VIEW_FRAME_BUFFER);
            view.setRenderingTargetClearColor(0.0f, 0.0f, 0.0f);
        }

        // 切换模型后恢复该模型目录对应的画布变换。
        LAppDelegate.getInstance().restoreTransformForModelDirName(model);
    }

    public synchronized void changeSceneByDirName(String dirName)
    {
        if (StringUtils.isEmpty(dirName))
        {
            // An empty name loads folder 0.
            changeScene(0);
            return;
        }

        if (n_2.F(modelDir))
        {
            setUpModel();
        }

        // An unknown name also falls back to index 0.
        int index = modelDir.indexOf(dirName);
        if (index < 0)
        {
            index = 0;
        }
        changeScene(index);
    }

    /**
     * 预加载指定目录名的场景到缓存中（不切换当前场景）。
     */
    public synchronized void preloadSceneByDirName(String dirName)
    {
        if (StringUtils.isEmpty(dirName))
        {
            return;
        }

        if (n_2.F(modelDir))
        {
            setUpModel();
        }

        if (sceneCache.containsKey(dirName))
        {
            // 访问一次以刷新 LRU 顺序。
            sceneCache.get(dirName);
            return;
        }

        // Loads without touching currentModelDirName or models; a name with no entry loads
        // live2d/<dirName>/<dirName>.model3.json. With a cache limit of 1, the preloaded scene is
        // the eldest non-current entry and is evicted right after loading.
        ArrayList<LAppModel> sceneModels = createSceneModels(dirName);
        sceneCache.put(dirName, sceneModels);
        trimSceneCacheLocked();
    }

    /**
     * 设置当前场景缓存上限（包含当前场景）。
     * 例如传 3：缓存 1 个当前 + 2 个最近访问的其它场景。
     */
    public synchronized void setMaxSceneCacheSize(int maxCount)
    {
        if (maxCount < 1)
        {
            maxCount = 1;
        }

        // Clamped to 1..7, so 0 becomes 1 and 10 becomes 7; the trim applies the new limit at
        // once.
        this.maxCachedSceneCount = Math.min(7, maxCount);
        trimSceneCacheLocked();
    }

    private ArrayList<LAppModel> createSceneModels(String model)
    {
        // Each scene holds one LAppModel, loaded from the folder's stored entry or from the
        // default path and json name when there is none.
        ensureCubismInitialized();
        ArrayList<LAppModel> sceneModels = new ArrayList<>();
        String l2dRootPath;
        String modelJsonName;
        ModelEntry entry = modelEntryMap.get(model);
        if (entry != null)
        {
            l2dRootPath = entry.baseDirPath;
        }
        else
        {
            l2dRootPath = getLive2dModelDir(model).getAbsolutePath();
        }

        // An empty stored json name also falls back to <model>.model3.json.
        if (entry != null && entry.modelJsonName != null && !entry.modelJsonName.isEmpty())
        {
            modelJsonName = entry.modelJsonName;
        }
        else
        {
            modelJsonName = StringFormatter.append(model, ".model3.json");
        }

        LAppModel live2dModel = new LAppModel();
        // Called with the manager's lock held, so the load blocks the other synchronized calls
        // until it ends.
        live2dModel.loadAssets(l2dRootPath, modelJsonName);

        sceneModels.add(live2dModel);
        return sceneModels;
    }

    /**
     * Same path resolution and loading as createSceneModels; used by the multi-person screen
     * methods.
     */
    private ArrayList<LAppModel> createSingleSceneModels(String model)
    {
        ensureCubismInitialized();
        ArrayList<LAppModel> sceneModels = new ArrayList<>();
        String l2dRootPath;
        String modelJsonName;
        ModelEntry entry = modelEntryMap.get(model);
        if (entry != null)
        {
            l2dRootPath = entry.baseDirPath;
        }
        else
        {
            l2dRootPath = getLive2dModelDir(model).getAbsolutePath();
        }

        if (entry != null && entry.modelJsonName != null && !entry.modelJsonName.isEmpty())
        {
            modelJsonName = entry.modelJsonName;
        }
        else
        {
            modelJsonName = StringFormatter.append(model, ".model3.json");
        }

        LAppModel live2dModel = new LAppModel();
        live2dModel.loadAssets(l2dRootPath, modelJsonName);

        sceneModels.add(live2dModel);
        return sceneModels;
    }

    /**
     * Initializes only when the framework was started but is not yet initialized; if it was never
     * started, nothing happens here.
     */
    private void ensureCubismInitialized()
    {
        // 生成 LAppModel 之前，若框架已启动但未初始化，则在这里补做初始化。
        if (!CubismFramework.isInitialized() && CubismFramework.isStarted())
        {
            CubismFramework.initialize();
        }
    }

    /**
     * Flags each model and queues it once: compareAndSet turns a second call for the same model,
     * from any list, into a no-op. Null or empty input does nothing.
     */
    private void deleteModels(List<LAppModel> models)
    {
        if (models == null || models.isEmpty()) return;
        for (LAppModel model : models)
        {
            if (model == null) continue;
            // 防止重复排队导致多次 release。
            if (!model.pendingDelete.compareAndSet(false, true))
            {
                continue;
            }
            pendingDeleteModels.add(model);
        }
    }

    public ArrayList<LAppModel> getOrCreateMultiPersonScreenModels(int screenIndex, String modelDirName)
    {
        // An invalid screen index or an empty folder returns null without taking the lock.
        if (screenIndex < 0 || StringUtils.isEmpty(modelDirName))
        {
            return null;
        }
        synchronized (this)
        {
            return getOrCreateMultiPersonScreenModelsLocked(screenIndex, modelDirName);
        }
    }

    private ArrayList<LAppModel> getOrCreateMultiPersonScreenModelsLocked(int screenIndex, String modelDirName)
    {
        // The get also marks the screen as most recently used for trimming.
        final MultiPersonScreenScene cached = multiPersonScreenScenes.get(screenIndex);
        // Same folder: the existing list is reused without reloading.
        if (cached != null && modelDirName.equals(cached.modelDirName))
        {
            return cached.models;
        }

        // 模型发生变化：释放旧的。
        if (cached != null)
        {
            // The old models are freed at once, on this caller's thread, before the replacement
            // loads.
            deleteModels(cached.models);
            flushPendingDeleteModelsOnGlThread();
        }

        // Possible rescan, so modelEntryMap is filled before the model path is resolved.
        if (n_2.F(modelDir))
        {
            setUpModel();
        }

        ArrayList<LAppModel> models = createSingleSceneModels(modelDirName);
        multiPersonScreenScenes.put(screenIndex, new MultiPersonScreenScene(screenIndex, modelDirName, models));
        // Limit 2, screens 0 and 1 cached and screen 0 used last: the map order is [1, 0], putting
        // screen 2 gives [1, 0, 2], and screen 1 is evicted.
        trimMultiPersonScreenScenesLocked();
        // 立即释放被裁剪掉的模型。
        flushPendingDeleteModelsOnGlThread();
        return models;
    }

    public synchronized void syncMultiPersonScreenScenes(int[] screenIndices, String[] modelDirNames)
    {
        // Null arrays, empty arrays or mismatched lengths make the call a no-op.
        if (screenIndices == null || modelDirNames == null || screenIndices.length == 0)
        {
            return;
        }
        if (screenIndices.length != modelDirNames.length)
        {
            return;
        }

        // 先释放待销毁队列。
        flushPendingDeleteModelsOnGlThread();

        for (int i = 0; i < screenIndices.length; i++)
        {
            final int screenIndex = screenIndices[i];
            final String modelDirName = modelDirNames[i];
            // Each valid pair loads or reuses that screen's models; a skipped pair leaves its
            // screen untouched.
            if (screenIndex < 0 || StringUtils.isEmpty(modelDirName)) continue;
            getOrCreateMultiPersonScreenModelsLocked(screenIndex, modelDirName);
        }

        // Each load already trims, so when there are more pairs than the limit, later pairs can
        // evict screens loaded earlier in this call.
        trimMultiPersonScreenScenesLocked();
    }

    /**
     * Makes one screen's models the current single-scene list, so onTap, onDrag and the expression
     * calls act on them.
     */
    public synchronized void bindMultiPersonScreenForInteraction(int screenIndex, String modelDirName)
    {
        if (screenIndex < 0 || StringUtils.isEmpty(modelDirName))
        {
            return;
        }

        final ArrayList<LAppModel> models = getOrCreateMultiPersonScreenModelsLocked(screenIndex, modelDirName);
        if (models == null)
        {
            return;
        }

        // models gets the same objects the scene holds, so releasing the scene also flags what
        // models holds.
        this.models.clear();
        this.models.addAll(models);
        this.currentModelDirName = modelDirName;

        if (n_2.F(modelDir))
        {
            setUpModel();
        }
        final int idx = modelDir.indexOf(modelDirName);
        // currentModel changes only when the folder is in modelDir; otherwise the old index stays.
        if (idx >= 0)
        {
            currentModel = idx;
        }
    }

    /**
     * True only when at least one valid pair exists and every valid pair matches a cached screen
     * with the same folder. Screens [0, -1] with folders [a, b] and screen 0 cached as a give
     * true; [-1] alone gives false. Each lookup also refreshes that screen's recency.
     */
    public synchronized boolean areMultiPersonScreenScenesCached(int[] screenIndices, String[] modelDirNames)
    {
        if (screenIndices == null || modelDirNames == null || screenIndices.length == 0)
        {
            return false;
        }
        if (screenIndices.length != modelDirNames.length)
        {
            return false;
        }
        boolean hasValidPair = false;
        for (int i = 0; i < screenIndices.length; i++)
        {
            final int screenIndex = screenIndices[i];
            final String expectedModelDirName = modelDirNames[i];
            if (screenIndex < 0 || StringUtils.isEmpty(expectedModelDirName)) continue;
            hasValidPair = true;
            final MultiPersonScreenScene cached = multiPersonScreenScenes.get(screenIndex);
            if (cached == null || !expectedModelDirName.equals(cached.modelDirName))
            {
                return false;
            }
        }
        return hasValidPair;
    }

    public synchronized void clearMultiPersonScreenScenes()
    {
        if (multiPersonScreenScenes.isEmpty())
        {
            return;
        }

        for (MultiPersonScreenScene scene : multiPersonScreenScenes.values())
        {
            if (scene == null) continue;
            // Only queued; the models are freed at the next flush.
            deleteModels(scene.models);
        }
        multiPersonScreenScenes.clear();
    }

    public synchronized void setMaxMultiPersonScreenCacheSize(int maxCount)
    {
        // Clamped to 0..16, and 0 leaves the map unbounded because trimming stops at values <= 0;
        // the limit is static and shared by all managers.
        if (maxCount < 0)
        {
            maxCount = 0; // 禁用缓存
        }
        if (maxCount > 16)
        {
            maxCount = 16;
        }
        maxMultiPersonScreenCount = maxCount;

        // At 0 no trim runs, so the screens already cached stay.
        if (maxMultiPersonScreenCount > 0)
        {
            trimMultiPersonScreenScenesLocked();
        }
    }

    public synchronized int getMaxMultiPersonScreenCacheSize()
    {
        return maxMultiPersonScreenCount;
    }

    private void trimMultiPersonScreenScenesLocked()
    {
        // maxMultiPersonScreenCount <= 0 视为禁用缓存：不在此处做额外清理（由调用方/上层逻辑决定是否清空）。
        if (maxMultiPersonScreenCount <= 0)
        {
            return;
        }

        while (multiPersonScreenScenes.size() > maxMultiPersonScreenCount)
        {
            Integer eldestKey = null;
            // The first key of the access-ordered map is the screen used least recently.
            for (Integer key : multiPersonScreenScenes.keySet())
            {
                if (key == null) continue;
                eldestKey = key;
                break;
            }
            if (eldestKey == null)
            {
                return;
            }

            MultiPersonScreenScene old = multiPersonScreenScenes.remove(eldestKey);
            if (old != null)
            {
                deleteModels(old.models);
            }
        }
    }

    /**
     * 拖动后的处理
     *
     * @param x x 坐标
     * @param y y 坐标
     */
    public void onDrag(float x, float y)
    {
        // Ignored while the delegate reports it is finishing or destroyed.
        if (LAppDelegate.getInstance().isFinishingOrDestroyed()) return;
        for (int i = 0; i < models.size(); i++)
        {
            LAppModel model = getModel(i);
            if (model == null) continue;
            if (model.pendingDelete.get()) continue;
            model.setDragging(x, y);
        }
    }

    /**
     * 点击时的处理
     *
     * @param x x 坐标
     * @param y y 坐标
     */
    public void onTap(float x, float y)
    {
        if (LAppDelegate.getInstance().isFinishingOrDestroyed()) return;
        LAppPal.printLog("tap point: {" + x + ", y: " + y);

        // Reads models without the lock; models flagged for release are skipped.
        for (int i = 0; i < models.size(); i++)
        {
            LAppModel model = models.get(i);
            if (model == null) continue;
            if (model.pendingDelete.get()) continue;
            // Head is tested first, so a point inside both the head and the body areas only
            // changes the expression.
            if (model.hitTest(LAppDefine.HitAreaName.HEAD.getId(), x, y))
            {
                LAppPal.printLog(StringFormatter.start("hit area: ").append(LAppDefine.HitAreaName.HEAD.getId()).toString());
                model.setRandomExpression();
            }
            else if (model.hitTest(LAppDefine.HitAreaName.BODY.getId(), x, y))
            {
                LAppPal.printLog(StringFormatter.start("hit area: ").append(LAppDefine.HitAreaName.BODY.getId()).toString());
                // A body hit starts a random motion from the TAP_BODY group at NORMAL priority,
                // with the shared callbacks that log its start and end.
                model.startRandomMotion(LAppDefine.MotionGroup.TAP_BODY.getId(), LAppDefine.Priority.NORMAL.getPriority(), finishedMotion, beganMotion);
            }
        }
    }

    /**
     * 画面更新时的处理
     * 绘制模型处理。
     * 从画面更新回调中调用。
     */
    public void onUpdate()
    {
        LAppView view = LAppDelegate.getInstance().getView();
        // Nothing is drawn without a view or while the single scene is disabled.
        if (view == null || !singleSceneRenderEnabled) return;
        final int width = LAppDelegate.getInstance().getWindowWidth();
        final int height = LAppDelegate.getInstance().getWindowHeight();
        updateAndDrawModels(models, view, width, height);
    }

    /**
     * 更新给定模型列表并统一绘制。
     *
     * @param modelList 需要在本次帧更新并绘制的模型列表（按渲染顺序排列）
     */
    public void onUpdateModels(List<LAppModel> modelList)
    {
        // Draws the given list regardless of singleSceneRenderEnabled.
        if (modelList == null || modelList.isEmpty()) return;
        LAppView view = LAppDelegate.getInstance().getView();
        if (view == null) return;
        final int width = LAppDelegate.getInstance().getWindowWidth();
        final int height = LAppDelegate.getInstance().getWindowHeight();
        updateAndDrawModels(modelList, view, width, height);
    }

    /**
     * 更新并绘制给定模型列表，或只绘制。
     * @param modelList 需要在本次帧更新并绘制的模型列表（按渲染顺序排列）
     * @param updateOnce 是否执行一次 update（为 false 时只调用 draw）
     */
    public void onUpdateModels(List<LAppModel> modelList, boolean updateOnce)
    {
        // updateOnce=true  -> updateAndDrawModels
        // updateOnce=false -> drawModelsOnly
        if (modelList == null || modelList.isEmpty()) return;
        // false draws with the timeline left unchanged; true behaves like the one-argument
        // overload.
        if (!updateOnce)
        {
            LAppView view = LAppDelegate.getInstance().getView();
            if (view == null) return;
            final int width = LAppDelegate.getInstance().getWindowWidth();
            final int height = LAppDelegate.getInstance().getWindowHeight();
            drawModelsOnly(modelList, view, width, height);
            return;
        }
        LAppView view = LAppDelegate.getInstance().getView();
        if (view == null) return;
        final int width = LAppDelegate.getInstance().getWindowWidth();
        final int height = LAppDelegate.getInstance().getWindowHeight();
        updateAndDrawModels(modelList, view, width, height);
    }

    /**
     * 只做绘制，不做 update。
     * @param modelList 需要绘制的模型列表（按渲染顺序排列）
     * @param view 用于 preModelDraw / postModelDraw 处理的视图对象
     * @param windowWidth 视口宽度，用于计算投影缩放
     * @param windowHeight 视口高度，用于计算投影缩放
     */
    private void drawModelsOnly(List<LAppModel> modelList, LAppView view, int windowWidth, int windowHeight)
    {
        // 与 updateAndDrawModels 的区别：这里不调用 model.update()，因此播放时间轴不会推进。
        if (n_2.F(modelList))
        {
            return;
        }

        // 在渲染上下文中真正 release 已标记删除的模型。
        flushPendingDeleteModelsOnGlThread();

        // 快照：防止渲染期间底层列表被并发修改
        ArrayList<LAppModel> modelsSnapshot = new ArrayList<>(modelList);

        for (int i = 0; i < modelsSnapshot.size(); i++)
        {
            LAppModel model = modelsSnapshot.get(i);
            if (model == null) continue;
            if (model.pendingDelete.get()) continue;

            // Check if the model is still valid (not released)
            CubismModel cubismModel = model.getModel();
            if (cubismModel == null)
            {
                continue;
            }

            // Each frame confirms native handle validity to avoid drawing freed memory.
            com.live2d.sdk.cubism.core.CubismModel coreModel = null;
            try {
                coreModel = cubismModel.getNativeModel();
                // Unlike the update path, a failed handle check here is skipped without logging.
                if (coreModel == null || coreModel.getNativeHandle() == 0) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            try
            {
                // 将投影矩阵置为单位矩阵
                projection.loadIdentity();

                float modelWidth = cubismModel.getCanvasWidth();
                float modelHeight = cubismModel.getCanvasHeight();

                if (windowWidth < windowHeight)
                {
                    float width = windowWidth;
                    float height = windowHeight;
                    float r = height > 0 ? width / height : 1.0f;
                    // Avoid potential division by zero
                    float ar = modelHeight > 0 ? modelWidth / modelHeight : 0.0f;
                    // Same aspect rules as updateAndDrawModels, so both paths place the model the
                    // same way.
                    if (ar > r)
                    {
                        model.getModelMatrix().setWidth(2.0f);
                        projection.scale(1.0f, (float) windowWidth / windowHeight);
                    }
                    else
                    {
                        projection.scale((float) windowHeight / windowWidth, 1.0f);
                    }
                }
                else
                {
                    projection.scale((float) windowHeight / windowWidth, 1.0f);
                }

                if (view.isCanvasFlipX())
                {
                    projection.scaleRelative(-1.0f, 1.0f);
                }

                if (view.isCanvasFlipY())
                {
                    projection.scaleRelative(1.0f, -1.0f);
                }

                // Only the single release check above runs before the hooks, unlike the update
                // path, which checks again between steps.
                view.preModelDraw(model);
                model.draw(projection);
                view.postModelDraw(model);
            }
            catch (IllegalStateException e)
            {
                LAppPal.printLog("Model at index " + i + " has been released: " + e.getMessage());
                continue;
            }
            catch (Exception e)
            {
                LAppPal.printLog("Error drawing model at index " + i + ": " + e.getMessage());
                continue;
            }
        }
    }

    /**
     * 注册一个开始播放 motion 时的回调函数。
     */
    private static final BeganMotion beganMotion = new BeganMotion();

    /**
     * 获取模型数量
     *
     * @return 模型数量
     */
    public int getModelNum()
    {
        // models is final and set at construction, so this reports the size of the current list.
        if (models == null)
        {
            return 0;
        }
        return models.size();
    }

    /**
     * 返回一个模型。
     *
     * @param number 模型列表索引值
     * @return 模型实例。如果列表索引值超出范围，则返回 null。
     */
    public LAppModel getModel(int number)
    {
        // An index at or past the end gives null.
        if (number < models.size())
        {
            return models.get(number);
        }

        return null;
    }

    /**
     * 一轮切换所有模型目录（用于定时功能）。
     */
    public synchronized void nextScene()
    {
        // modelDir 为空时，下面取模会导致 ArithmeticException。
        if (n_2.F(modelDir))
        {
            // Returns when the rescan still finds no folders.
            setUpModel();
            if (n_2.F(modelDir))
            {
                return;
            }
        }
        // Wraps around: at index 4 of 5 folders, (4 + 1) % 5 = 0 goes back to the first.
        changeScene((currentModel + 1) % modelDir.size());
    }

    /**
     * 开始播放 motion 时调用的回调类的实现。
     */
    public static class BeganMotion implements IBeganMotionCallback
    {
        /**
         * 开始播放 motion 时执行的回调函数
         *
         * @param self 开始播放的 motion 函数
         */
        @Override
        public void execute(ACubismMotion self)
        {
            // Logs the motion's string form; onTap passes this callback for body motions.
            LAppPal.printLog("Motion Began: " + self);
        }

        /**
         * Private constructor, so the beganMotion field holds the only instance.
         */
        private BeganMotion()
        {
        }
    }

    /**
     * motion 再生结束时调用的回调类的实现。
     */
    public static class FinishedMotion implements IFinishedMotionCallback
    {
        /**
         * 再生结束时执行的回调函数
         *
         * @param motion 运动结束的 ACubismMotion
         */
        @Override
        public void execute(ACubismMotion motion)
        {
            // Logs the motion's string form when a body motion started by onTap ends.
            LAppPal.printLog("Motion Finished: " + motion);
        }

        /**
         * Private constructor, so the finishedMotion field holds the only instance.
         */
        private FinishedMotion()
        {
        }
    }
}
