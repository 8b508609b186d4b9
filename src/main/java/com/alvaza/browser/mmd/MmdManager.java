/*
 * Finds MMD motion, audio and model files under the app's private mmd directory and drives one
 * rendering engine through a GL surface and a replaceable scene. Motion listings go through
 * MotionIndexCache, so a full directory walk happens when no index comes back or rescanMotions is
 * called. createSurfaceView must run before setModel, which needs both core and surfaceView and
 * otherwise drops the request. Values staged in the pending fields go to the next scene built and
 * are then cleared.
 */
package com.alvaza.browser.mmd;

import android.content.Context;
import android.util.Log;

import com.alvaza.browser.CandyApplication;
import com.alvaza.mmd.CoreLogic;
import com.alvaza.mmd.MMGLSurfaceView;

import app.files.FileUtils;
import app.files.StringUtils;
import util.EditTextUtils;
import app.text.StringFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class MmdManager {
    public CoreLogic core;                        // 真正的引擎（懒建 + 复用）
    public MMGLSurfaceView surfaceView;           // 当前渲染面
    public MmdModelLoader scene; // 当前场景（切模型 = 释放旧 + new 新）
    public Context context;

    // 下次 setModel 时一次性交给新场景的待用参数
    public String pendingMotionDir;
    public List<String[]> pendingSceneSpec;
    public float[][] pendingCameraField;
    /**
     * setModel packs distance and height into a two-element array {distance, height}; they are
     * carried over only when pendingSceneSpec is set.
     */
    public float pendingCameraDistance;
    public float pendingCameraHeight;

    public static MmdManager instance;

    /**
     * Synchronized so two callers cannot both walk and save at once; a non-null cached index is
     * returned as is, otherwise the tree is walked and the fresh list is saved before returning.
     */
    public static synchronized ArrayList<MotionEntry> getMotionEntries() {
        ArrayList<MotionEntry> result = MotionIndexCache.loadMotionIndex();
        if (result != null) return result;

        result = new ArrayList<>();
        scanMotions(getMotionDir(), 0, result);
        MotionIndexCache.saveMotionIndex(result);
        return result;
    }

    /**
     * Depth-first walk adding one entry per .vmd or audio file, matched case-insensitively; depth
     * starts at 0 and stops past 10, so at most eleven directory levels are read, and an
     * unlistable directory adds nothing. Example: motion/a/Dance.VMD gives name "Dance", dir
     * motion/a, isVmd true.
     */
    public static void scanMotions(File dir, int depth, ArrayList<MotionEntry> result) {
        if (depth > 10) return;
        if (!dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child == null) continue;
            if (child.isFile()) {
                String lower = child.getName().toLowerCase(Locale.US);
                if (lower.endsWith(".vmd") || isAudioFile(child.getName())) {
                    // A dot always exists here because one of the extension checks matched.
                    String mn = child.getName().substring(0, child.getName().lastIndexOf('.'));
                    result.add(new MotionEntry(child.getParentFile(), child, mn));
                }
            } else if (child.isDirectory()) {
                scanMotions(child, depth + 1, result);
            }
        }
    }

    /**
     * toString gives the list label, for example "Dance [VMD]" or "Song [Audio]".
     */
    public static final class MotionEntry {
        public final String name;
        public final File dir;
        public final File file;
        public final boolean isVmd;

        public MotionEntry(final File dir, final File file, final String name) {
            this.name = name;
            this.dir  = dir;
            this.file = file;
            this.isVmd = file.getName().toLowerCase(Locale.US).endsWith(".vmd");
        }

        @Override
        public final String toString() {
            return name + (isVmd ? " [VMD]" : " [Audio]");
        }
    }

    public static final class ModelEntry {
        public final String name;
        public final File dir;
        public final File file;

        public ModelEntry(final File dir, final File file, final String name) {
            this.name = name;
            this.dir  = dir;
            this.file = file;
        }

        @Override
        public final String toString() {
            return name;
        }
    }

    public static ArrayList<ModelEntry> getModelEntries() {
        ArrayList<ModelEntry> result = new ArrayList<>();
        scanModels(getModelDir(), 0, result);
        return result;
    }

    /**
     * Walks regardless of any cached index and saves the result as the new index.
     */
    public static void rescanMotions() {
        ArrayList<MotionEntry> result = new ArrayList<>();
        scanMotions(getMotionDir(), 0, result);
        MotionIndexCache.saveMotionIndex(result);
    }

    /**
     * Reads through getMotionEntries, so the result may come from the cached index rather than the
     * disk.
     */
    public static ArrayList<MotionEntry> getAudioEntries() {
        ArrayList<MotionEntry> result = new ArrayList<>();
        ArrayList<MotionEntry> all = getMotionEntries();
        for (MotionEntry e : all) {
            if (!e.isVmd) result.add(e);
        }
        return result;
    }

    public static ArrayList<MotionEntry> getVmdEntries() {
        ArrayList<MotionEntry> result = new ArrayList<>();
        ArrayList<MotionEntry> all = getMotionEntries();
        for (MotionEntry e : all) {
            if (e.isVmd) result.add(e);
        }
        return result;
    }

    /**
     * Same walk and depth limit as scanMotions, keeping only .pmx files in any case; no index
     * cache is involved, so each getModelEntries call reads the disk.
     */
    public static void scanModels(File dir, int depth, ArrayList<ModelEntry> result) {
        if (depth > 10) return;
        if (!dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child == null) continue;
            if (child.isFile() && child.getName().toLowerCase(Locale.US).endsWith(".pmx")) {
                String mn = child.getName().substring(0, child.getName().lastIndexOf('.'));
                result.add(new ModelEntry(child.getParentFile(), child, mn));
            } else if (child.isDirectory()) {
                scanModels(child, depth + 1, result);
            }
        }
    }

    public static File getMotionDir() {
        File dir = new File(getMmdDir(null), "motion");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Keeps the application context and builds the engine only once, so later surfaces share one
     * core; each call makes a new surface and replaces surfaceView.
     */
    public final MMGLSurfaceView createSurfaceView(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (this.core == null && this.context != null) {
            this.core = new CoreLogic(this.context);
        }
        if (this.core == null) {
            this.core = new CoreLogic(context.getApplicationContext());
        }

        surfaceView = new MMGLSurfaceView(context, core, true);

        return surfaceView;
    }

    /**
     * The old scene is disposed before the new one is built; loading starts with the staged motion
     * or, if none was staged, the scene's rest motion.
     */
    public final void setModel(String dir, String file) {
        Log.i("MMDManager", "setModel: dir=" + dir + " file=" + file);
        if (core != null && surfaceView != null) {
            if (scene != null) {
                scene.dispose();
            }
            scene = new MmdModelLoader(context, core, surfaceView);
            // 一次性带入待用的动作
            if (pendingMotionDir != null) {
                scene.preloadedMotion = pendingMotionDir;
                pendingMotionDir = null;
            }
            // 一次性带入待用的场景变换与相机参数
            if (pendingSceneSpec != null) {
                scene.pendingExtraInfo = pendingSceneSpec;
                scene.pendingTransforms = pendingCameraField;
                scene.pendingCameraDistance = new float[]{pendingCameraDistance, pendingCameraHeight};
                pendingSceneSpec = null;
                pendingCameraField = null;
            }
            scene.baseDir = dir;
            scene.modelFileName = file;
            // sceneReady is raised before the file check and lowered if the PMX is missing,
            // leaving a scene that reports not ready and starts no motion load.
            scene.sceneReady = true;
            File pmxFile = new File(dir, file);
            if (!pmxFile.exists()) {
                Log.e("MMDModel", StringFormatter.newBuilder("loadModel: PMX not found ")
                        .append(pmxFile.getAbsolutePath()).toString());
                scene.sceneReady = false;
            } else {
                String motion = scene.preloadedMotion;
                scene.loadMotion(motion == null ? scene.restMotion : motion, false);
            }
        } else {
            // Staged values are dropped too, so they cannot reach a later setModel.
            Log.w("MMDManager", "setModel: manager 已 dispose, 放弃加载 " + dir);
            scene = null;
            pendingMotionDir = null;
            pendingSceneSpec = null;
            pendingCameraField = null;
        }
    }

    public static final HashSet<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(".mp3", ".wav", ".ogg", ".flac", ".m4a", ".wma", ".aac"));

    public static File getModelDir() {
        File dir = new File(getMmdDir(null), "model");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Compares everything from the last dot, lower-cased: "Song.MP3" gives ".mp3" and matches,
     * "a.tar.wav" matches on ".wav", and null or a dotless name is rejected.
     */
    public static boolean isAudioFile(String name) {
        if (name == null) return false;
        int dot = name.lastIndexOf('.');
        if (dot < 0) return false;
        return AUDIO_EXTENSIONS.contains(name.substring(dot).toLowerCase(Locale.US));
    }

    /**
     * Builds files-dir/mmd, or files-dir/mmd/model/<modelName> when modelName is non-empty,
     * creating it if absent.
     */
    public static File getMmdDir(String modelName) {
        // 仅读取字段，使线程池所在类完成初始化
        ExecutorService executor = FileUtils.executor;
        File filesDir = new File(CandyApplication.appContext.getFilesDir().getAbsolutePath());
        StringBuilder path = StringFormatter.newBuilder("mmd");
        if (StringUtils.isNotEmpty(modelName)) {
            EditTextUtils.appendAll(path, "/", "model", "/", modelName);
        }
        File dir = new File(filesDir, path.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Unbounded depth-first search returning the first file whose name before its last dot equals
     * baseName; a null extension accepts any audio extension, otherwise the name must end with
     * extension, case-insensitively. Which match wins follows listFiles order, which the platform
     * does not fix; null means no match or an unlistable directory.
     */
    public static File findFile(File dir, String baseName, String extension) {
        File[] children = dir.listFiles();
        if (children == null) return null;
        for (File child : children) {
            if (child.isFile()) {
                String name = child.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 keeps a leading-dot name such as ".vmd" whole.
                String nameOnly = dot > 0 ? name.substring(0, dot) : name;
                if (nameOnly.equals(baseName)) {
                    if (extension == null ? isAudioFile(child.getName()) : child.getName().toLowerCase(Locale.US).endsWith(extension.toLowerCase(Locale.US))) {
                        return child;
                    }
                }
            } else if (child.isDirectory()) {
                File found = findFile(child, baseName, extension);
                if (found != null) return found;
            }
        }
        return null;
    }
}
