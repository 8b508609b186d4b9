/*
 * Unpacks an archive stream into the Live2D directory and then sorts what came out. Motion and
 * audio files are copied into MMD motion folders, folders holding a .pmx file are moved into the
 * MMD model directory, and each top-level entry is offered to a caller-supplied builder as a
 * possible Live2D model. Every pass works from the top-level entry names that extraction returns,
 * resolved against the same root. Each accepted model gets an import timestamp through
 * LAppDelegate and is returned, MMD models before Live2D ones. Finally, leftover top-level folders
 * with no model file are deleted, along with loose motion files.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.mmd.MmdManager;
import com.alvaza.browser.mmd.PmxFiles;

import android.util.Log;

import app.files.FileUtils;
import app.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * 本地导入压缩包处理单元：将压缩包内容解压到 live2d 目录下，
 * 识别其中的 MMD 动作文件、MMD 模型与 Live2D 模型，并通过回调通知顶级目录。
 */
public final class ModelZipImporter {

    /** 模型格式标记，写入 ImportedModel 的 modelType 字段。 */
    private static final int MODEL_TYPE_MODEL2 = 2;
    private static final int MODEL_TYPE_MODEL3 = 3;
    private static final int MODEL_TYPE_MMD = 10;

    private static final String TAG = "ModelZipImporter";

    /** 导入结果分类：压缩包 */
    public static final int IMPORT_KIND_ZIP = 0;
    /** 导入结果分类：MMD 模型文件（.pmx）或动作文件 */
    public static final int IMPORT_KIND_MISC = 1;
    /** 导入结果分类：不支持的类型 */
    public static final int IMPORT_KIND_UNSUPPORTED = 2;

    /**
     * 根据文件名识别导入内容类型。
     *
     * @return {@link #IMPORT_KIND_ZIP} / {@link #IMPORT_KIND_MISC} / {@link #IMPORT_KIND_UNSUPPORTED}
     */
    public static int classifyImportFile(String fileName) {
        // A null name is reported as unsupported instead of throwing.
        if (fileName == null) {
            return IMPORT_KIND_UNSUPPORTED;
        }
        // Locale.US keeps the lowercase result independent of the device locale, so ".ZIP" always
        // matches ".zip".
        String lower = fileName.toLowerCase(Locale.US);
        if (lower.endsWith(".zip")) {
            return IMPORT_KIND_ZIP;
        }
        // Audio files that MmdManager recognises count as MISC too, because isMotionFile accepts
        // them.
        if (lower.endsWith(".pmx") || isMotionFile(fileName)) {
            return IMPORT_KIND_MISC;
        }
        return IMPORT_KIND_UNSUPPORTED;
    }

    /**
     * 模型来源类型。
     * 由调用方传入 {@link #importZip}，写入 {@link ImportedModel#sourceType}。
     */
    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_URL = 1;
    public static final int SOURCE_ZIP = 2;
    public static final int SOURCE_DIR = 3;
    public static final int SOURCE_ASSET = 4;

    /** 顶级目录名回调。 */
    public interface TopDirCallback {
        /**
         * importZip calls this once per non-null top-level entry with the raw, unsanitized name,
         * and updateTopDir calls it when the recorded name changes, so one name may arrive more
         * than once.
         */
        void onTopDir(String topDir);
    }

    /**
     * 导入成功的单个模型信息。
     */
    public static final class ImportedModel {
        /** 落盘目录名。 */
        public final String dirName;
        /** 模型格式标记：{@link ModelZipImporter#MODEL_TYPE_MODEL2} / {@link ModelZipImporter#MODEL_TYPE_MODEL3} / {@link ModelZipImporter#MODEL_TYPE_MMD}。 */
        public final int modelType;
        /** 模型来源类型，取值见 {@link ModelZipImporter#SOURCE_URL} 等。 */
        public final int sourceType;
        /** 来源 URL。 */
        public final String sourceUrl;
        /** 模型入口文件名（MMD 为 .pmx 文件名）。 */
        public final String modelJsonName;
        /** 模型落盘目录的绝对路径。 */
        public final String absolutePath;
        /** 源文件夹相对路径。 */
        public final String sourceDirRelativePath;

        /**
         * MMD models built by importZip get an empty sourceDirRelativePath and the absolute path
         * of their folder under the MMD model directory.
         */
        public ImportedModel(String dirName,
                             int modelType,
                             int sourceType,
                             String sourceUrl,
                             String modelJsonName,
                             String absolutePath,
                             String sourceDirRelativePath) {
            this.dirName = dirName;
            this.modelType = modelType;
            this.sourceType = sourceType;
            this.sourceUrl = sourceUrl;
            this.modelJsonName = modelJsonName;
            this.absolutePath = absolutePath;
            this.sourceDirRelativePath = sourceDirRelativePath;
        }
    }

    /** 把解压出的顶级目录构造成 Live2D 模型信息；不是可用模型时返回 null。 */
    public interface Live2dModelBuilder {
        /**
         * importZip passes the sanitized top-level name and its folder from getLive2dModelDir. A
         * null result drops that entry, and no timestamp is saved for it.
         */
        ImportedModel build(File modelDir, String topDir, int sourceType, String sourceUrl);
    }

    private ModelZipImporter() {
    }

    /**
     * 将压缩包解压到 live2d 目录下，并导入其中的动作文件、MMD 模型与 Live2D 模型。
     *
     * @return 本次导入出的每个模型的信息列表
     */
    public static List<ImportedModel> importZip(InputStream inputStream, int sourceType, String sourceUrl, Predicate<String> entryFilter, String sourceDirRelativePath,
                                  TopDirCallback callback,
                                  Live2dModelBuilder live2dModelBuilder) {
        File destRoot = LAppLive2DManager.getLive2dDir();
        // A single mutable slot for the top directory, shared with the extraction listener. It
        // starts as null, so the first name passed to updateTopDir always counts as a change.
        final String[] topDirHolder = {null};
        // extractResult lists top-level entry names relative to destRoot. Each later pass
        // re-resolves them against destRoot and skips null names.
        Collection<String> extractResult = FileUtils.extractZip(inputStream, destRoot, new WatermarkConfirmListener(topDirHolder, callback), entryFilter, sourceDirRelativePath);

        ArrayList<ImportedModel> loaded = new ArrayList<>();

        // === MMD 导入识别 ===
        // 先把动作文件拷贝到 MMD 动作目录，再把含 .pmx 的目录移入 MMD 模型目录。
        // 一个包内可同时包含 Live2D 与 MMD 模型，互不影响。
        int motionCopied = importMotionFilesFromZipTree(
                destRoot, extractResult, sourceDirRelativePath);
        if (motionCopied > 0) {
            MmdManager.rescanMotions();
            Log.d(TAG, "importZip: 导入 motion 文件 " + motionCopied + " 个");
        }
        // Set when any top-level entry is itself a .pmx file. The whole extract root then becomes
        // the single model container, and per-folder scanning is skipped.
        boolean returnToPacker = false;
        for (String e : extractResult) {
            if (e != null && e.toLowerCase().endsWith(".pmx")) {
                returnToPacker = true;
                break;
            }
        }
        ArrayList<File> pmxModelDirs = new ArrayList<>();
        if (returnToPacker) {
            // 顶级项本身带 pmx
            pmxModelDirs.add(destRoot);
        } else {
            // 扫描每个顶级目录
            for (String e : extractResult) {
                if (e == null) {
                    continue;
                }
                File dir = new File(destRoot, e);
                if (!dir.isDirectory()) {
                    continue;
                }
                // Searches each top-level folder at most ten levels deep, and a branch stops at
                // the first folder that directly holds a .pmx file.
                collectDirectPmxDirsOnDisk(dir, pmxModelDirs, 0);
            }
        }
        for (File pmxContainer : pmxModelDirs) {
            boolean isRootLevel = pmxContainer.equals(destRoot);
            String pmxName = isRootLevel
                    ? PmxFiles.findPmxName(destRoot) : PmxFiles.findPmxName(pmxContainer);
            // No .pmx name found means there is nothing to import from this container.
            if (pmxName == null) {
                continue;
            }
            // 根层使用调用方给出的目录名，否则使用 pmx 所在文件夹名；
            // 为空时回退到 pmx 文件名
            String modelDirName;
            if(isRootLevel) {
                modelDirName = sourceDirRelativePath;
            }
            else
            {
                modelDirName = sanitizeDirName(pmxContainer.getName());
            }

            if (modelDirName.isEmpty()) {
                // Fallback example: "model.pmx" has its dot at index 5 and gives "model". A name
                // like ".pmx" has its dot at 0, so the whole name is sanitized instead.
                int dot = pmxName.lastIndexOf('.');
                modelDirName = sanitizeDirName(dot > 0 ? pmxName.substring(0, dot) : pmxName);
            }
            // Still empty after the fallback, so this container is skipped and nothing is moved.
            if (modelDirName.isEmpty()) {
                continue;
            }
            // 同名目标已存在但不含同名 pmx 文件 → 换一个不冲突的目录名
            File candidateDir = mmdModelFolder(modelDirName);
            // An existing folder that already holds a file with this .pmx name is reused and
            // overwritten. Otherwise the next free name is taken, such as "model_1".
            if (candidateDir.exists() && !new File(candidateDir, pmxName).exists()) {
                modelDirName = resolveFreeMmdModelFolderName(modelDirName);
                candidateDir = mmdModelFolder(modelDirName);
            }
            // pmx 位于解压根层：将根层的直属文件/目录逐个移入 MMD 模型目录
            if (isRootLevel) {
                // Every top-level entry moves here except folders holding a Live2D model file,
                // including motion files and plain folders, so the later cleanup no longer finds
                // them.
                for (String e : extractResult) {
                    if (e == null) {
                        continue;
                    }
                    File src = new File(destRoot, e);
                    if (!src.exists()) {
                        continue;
                    }
                    // 跳过 Live2D 模型目录，不移入 MMD 模型目录
                    if (src.isDirectory() && containsAnyModelJson(src)) {
                        continue;
                    }
                    moveDirectory(src, new File(candidateDir, src.getName()));
                }
            }
            else
            {
                // moveDirectory first deletes any existing candidateDir as a whole, so an older
                // model under the same name is replaced, not merged.
                moveDirectory(pmxContainer, candidateDir);
            }
            // MMD 模型装入其所在文件夹的绝对路径（即 candidateDir 目录）
            ImportedModel mmdModel = new ImportedModel(modelDirName, MODEL_TYPE_MMD, sourceType, sourceUrl, pmxName, candidateDir.getAbsolutePath(), "");
            // 补上时间戳
            LAppDelegate.saveModelImportedAtMillisToPrefs(
                    mmdModel.dirName,
                    System.currentTimeMillis());
            loaded.add(mmdModel);
        }

        // 由 builder 识别每个顶级目录中的 Live2D 模型
        if (live2dModelBuilder != null) {
            for(String fName: extractResult)
            {
                if(fName == null) {
                    continue;
                }
                // 通知调用方当前处理的顶级目录
                if (callback != null) {
                    // The callback sees the name before sanitizing, and it is called even when the
                    // sanitized name turns out empty and is skipped.
                    callback.onTopDir(fName);
                }
                fName = sanitizeDirName(fName);
                if(fName.isEmpty())
                {
                    continue;
                }
                // The sanitized name serves both as the folder looked up here and as the timestamp
                // key below.
                File dstModelDirFile = LAppLive2DManager.getLive2dModelDir(fName);
                // The builder is asked about every non-empty name, including plain files and
                // folders already moved to the MMD directory, so it must return null for anything
                // that is not a Live2D model.
                ImportedModel model = live2dModelBuilder.build(dstModelDirFile, fName, sourceType, sourceUrl);
                // 构造成功才加入结果
                if(model != null)
                {
                    // 补上时间戳
                    LAppDelegate.saveModelImportedAtMillisToPrefs(
                            fName,
                            System.currentTimeMillis());
                    loaded.add(model);
                }
            }

        }


        // === 清理不应留在 live2d 目录的顶级条目 ===
        for (String e : extractResult) {
            if (e == null) {
                continue;
            }
            File entry = new File(destRoot, e);
            if (entry.isDirectory()) {
                if (PmxFiles.hasPmxFile(entry) || containsAnyModelJson(entry)) {
                    // 含 pmx 或含 Live2D 模型描述文件的目录保留
                    continue;
                }
                // 不含任何模型特征的其它目录直接删除
                deleteFileTree(entry);
            } else if (entry.isFile()) {
                // 顶层动作文件已拷贝到 MMD 动作目录，删除残留
                String name = e;
                if (isMotionFile(name)) {
                    entry.delete();
                }
            }
        }
        return loaded;
    }

    /** 判断是否为动作文件（.vmd）或 MmdManager 识别的音频文件。 */
    public static boolean isMotionFile(String name) {
        if (name == null) {
            return false;
        }
        // Only the .vmd check lowercases. The audio check gets the name exactly as passed in.
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".vmd")
                || MmdManager.isAudioFile(name);
    }

    /**
     * 从压缩包解压结果树中拷贝所有动作文件到 {@link MmdManager#getMotionDir()} 下的文件夹。
     *
     * @param destRoot          live2d 解压根目录（extractResult 各条目位于其下）
     * @param extractResult     extractZip 返回的顶层条目列表
     * @param cfgSourcePathRel  根层动作文件使用的文件夹名
     * @return 实际拷贝的 motion 文件数量
     */
    private static int importMotionFilesFromZipTree(File destRoot,
            Collection<String> extractResult, String cfgSourcePathRel) {
        File motionRoot = MmdManager.getMotionDir();

        // 扫描是否存在顶层动作文件
        boolean hasTopLevelVmd = false;
        // A single top-level motion file is enough to switch to root mode, where the extract root
        // is the one source.
        for (String e : extractResult) {
            if (e != null && isMotionFile(e)) {
                hasTopLevelVmd = true;
                break;
            }
        }

        int totalCopied = 0;
        // 收集直接含动作文件的文件夹
        ArrayList<File> motionRoots = new ArrayList<>();

        if (hasTopLevelVmd) {
            // 顶层有动作文件：以解压根目录为来源
            motionRoots.add(destRoot);
        } else {
            // 否则在每个顶级目录下查找直接含动作文件的文件夹
            for (String e : extractResult) {
                if (e == null) continue;
                File eFile = new File(destRoot, e);
                if (eFile.isDirectory()) {
                    collectDirectMotionDirsOnDisk(eFile, motionRoots, 0);
                }
            }
        }

        for (File motionDir : motionRoots) {
            boolean fromRoot = motionDir.equals(destRoot);
            String folderName;
            if (fromRoot) {
                // 顶层动作文件 → 使用调用方给出的文件夹名
                folderName = cfgSourcePathRel;
            } else {
                folderName = sanitizeDirName(motionDir.getName());
            }
            // In folder mode there are no top-level motion files, so this fallback finds nothing
            // and the folder is skipped. In root mode "dance.vmd" gives "dance".
            if (folderName.isEmpty()) {
                // 兜底：取首个动作文件名（无扩展名）
                for (String e : extractResult) {
                    if (e != null && isMotionFile(e)) {
                        int dot = e.lastIndexOf('.');
                        folderName = sanitizeDirName(dot > 0 ? e.substring(0, dot) : e);
                        break;
                    }
                }
            }
            if (folderName.isEmpty()) {
                continue;
            }

            // Sources that resolve to the same folder name merge into one folder, and a same-named
            // file is overwritten because FileOutputStream truncates it.
            File targetFolder = new File(motionRoot, folderName);

            // 根层：逐个拷贝顶级条目；否则拷贝整个文件夹
            if (fromRoot) {
                // Every top-level entry except Live2D model folders is scanned. The copy keeps
                // only motion files and keeps their relative subfolders.
                for (String e : extractResult) {
                    if (e == null) continue;
                    File src = new File(destRoot, e);
                    if (!src.exists()) continue;
                    // 跳过 Live2D 模型目录
                    if (src.isDirectory() && containsAnyModelJson(src)) continue;
                    totalCopied += copyMotionFilesOnDisk(src, new File(targetFolder, src.getName()), 0);
                }
            } else {
                // Motion files in subfolders of a matched folder are copied here too, since the
                // copy recurses even though the collect step stopped at this folder.
                totalCopied += copyMotionFilesOnDisk(motionDir, targetFolder, 0);
            }
        }

        return totalCopied;
    }

    /**
     * 在磁盘上递归遍历目录树，找出所有"直接含有动作文件"的文件夹加入 results；
     * 命中的文件夹不再向下递归。depth 限制防止极深递归。
     */
    private static void collectDirectMotionDirsOnDisk(File dir, List<File> results, int depth) {
        // Depth starts at 0, so at most eleven levels are visited. listFiles returns null for
        // unreadable folders, which are skipped.
        if (depth > 10 || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        boolean hasMotionHere = false;
        for (File child : children) {
            if (child != null && child.isFile() && isMotionFile(child.getName())) {
                hasMotionHere = true;
                break;
            }
        }
        // A matched folder is not searched further, so it stands for all the motion files below
        // it.
        if (hasMotionHere) {
            results.add(dir);
            return;
        }
        for (File child : children) {
            if (child != null && child.isDirectory()) {
                collectDirectMotionDirsOnDisk(child, results, depth + 1);
            }
        }
    }

    /**
     * 在磁盘上递归遍历目录树，找出所有"直接含有 .pmx 文件"的文件夹加入 results；
     * 命中的文件夹不再向下递归。depth 限制防止极深递归。
     */
    private static void collectDirectPmxDirsOnDisk(File dir, List<File> results, int depth) {
        // The same depth limit applies as for motion folders.
        if (depth > 10 || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        // 第一步：本目录下是否有 .pmx 文件
        boolean hasPmxHere = false;
        for (File child : children) {
            if (child != null && child.isFile()
                    && child.getName().toLowerCase().endsWith(".pmx")) {
                hasPmxHere = true;
                break;
            }
        }
        // A .pmx file in a subfolder of a matched folder is not collected separately, and it moves
        // along with its parent.
        if (hasPmxHere) {
            results.add(dir);
            return;
        }
        // 第二步：没有 .pmx 则继续递归子文件夹
        for (File child : children) {
            if (child != null && child.isDirectory()) {
                collectDirectPmxDirsOnDisk(child, results, depth + 1);
            }
        }
    }

    /**
     * 将 sourceRoot（文件或目录树）中所有动作文件拷贝到 targetRoot 下，
     * 保持相对目录结构。返回拷贝的文件数量。
     */
    private static int copyMotionFilesOnDisk(File sourceRoot, File targetRoot, int depth) {
        if (depth > 10) return 0;
        // For a single file, targetRoot is the destination file path itself, not a folder.
        if (sourceRoot.isFile()) {
            if (!isMotionFile(sourceRoot.getName())) return 0;
            try {
                File parent = targetRoot.getParentFile();
                // If the parent folder cannot be created, this file is counted as not copied, and
                // nothing is logged.
                if (parent != null && !parent.exists() && !parent.mkdirs()) return 0;
                try (FileInputStream fis = new FileInputStream(sourceRoot);
                     FileOutputStream fos = new FileOutputStream(targetRoot)) {
                    StreamUtils.copy(fis, fos);
                }
                return 1;
            } catch (Exception e) {
                Log.w(TAG, "copyMotionFilesOnDisk: 拷贝失败 " + sourceRoot.getName(), e);
                return 0;
            }
        }
        if (sourceRoot.isDirectory()) {
            File[] children = sourceRoot.listFiles();
            if (children == null) return 0;
            int count = 0;
            for (File child : children) {
                if (child == null) continue;
                try {
                    if (child.isDirectory()) {
                        count += copyMotionFilesOnDisk(child, new File(targetRoot, child.getName()), depth + 1);
                    } else if (child.isFile() && isMotionFile(child.getName())) {
                        // The target folder is created only when a motion file sits directly in
                        // this source folder, so folders without motion files leave no empty
                        // copies.
                        if (!targetRoot.exists() && !targetRoot.mkdirs()) continue;
                        try (FileInputStream fis = new FileInputStream(child);
                             FileOutputStream fos = new FileOutputStream(new File(targetRoot, child.getName()))) {
                            StreamUtils.copy(fis, fos);
                        }
                        count++;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "copyMotionFilesOnDisk: 跳过条目 " + child.getName(), e);
                }
            }
            return count;
        }
        // A path that is neither a file nor a folder, for example one already removed, copies
        // nothing.
        return 0;
    }

    /**
     * 递归删除文件树，删除失败时等待后重试。
     */
    public static void deleteFileTree(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        // Children go first, because File.delete does not remove a folder that is not empty.
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteFileTree(c);
                }
            }
        }
        // 目录需要确保空；若暂时删不掉，等待 300ms 后重试
        final int maxAttempts = 4;
        // Up to four attempts. Each one empties the folder again before deleting, and a failed
        // attempt sleeps 300 ms, so the wait is at most 1200 ms.
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                if (children != null) {
                    for (File c : children) {
                        deleteFileTree(c);
                    }
                }
            }
            if (!f.exists()) {
                return;
            }
            // When delete returns false but the file is gone anyway, that counts as success.
            if (!f.delete() && f.exists()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    // An interrupt stops the retries early and leaves the file in place.
                    break;
                }
            } else {
                // delete 成功
                return;
            }
        }
        if (f.exists()) {
            // A failure is only logged, so callers cannot tell from the result that the entry
            // survived.
            Log.w(TAG, "deleteFileTree: 无法删除 " + f.getAbsolutePath());
        }
    }

    /** 把名称转换为可用作目录名的形式。 */
    public static String sanitizeDirName(String name) {
        // importZip treats an empty result as an unusable name and skips the entry.
        return FileUtils.sanitizeFileName(name);
    }

    /** 顶级目录名变化时记录并通知回调。 */
    public static void notifyTopDirChanged(String[] topDirHolder, TopDirCallback callback,
                                            String newTopDir) {
        updateTopDir(topDirHolder, callback, newTopDir);
    }

    private static void updateTopDir(String[] topDirHolder, TopDirCallback callback,
                                     String newTopDir) {
        // newTopDir must be non-null because equals is called on it. Repeating the recorded name
        // sends no callback.
        if (!newTopDir.equals(topDirHolder[0])) {
            topDirHolder[0] = newTopDir;
            if (callback != null) {
                callback.onTopDir(newTopDir);
            }
        }
    }

    /** 快捷：获取 MMD 模型存放父目录下的目标文件夹（不创建）。 */
    private static File mmdModelFolder(String modelFolderName) {
        // Only builds the path, so callers check exists() themselves.
        return new File(MmdManager.getModelDir(), modelFolderName);
    }

    /** 判断目录是否含任一模型文件（复用 LAppLive2DManager 的递归搜索逻辑） */
    public static boolean containsAnyModelJson(File modelDir) {
        // Passes 6 to findModelDir, and any non-null result counts as containing a model.
        return LAppLive2DManager.findModelDir(modelDir, 6) != null;
    }

    /** 将 src(文件或目录) 整体迁移到 dst，目标已存在时先删掉 */
    public static void moveDirectory(File src, File dst) {
        // Moves by copying and then deleting, not by renaming, so it works across different
        // storage locations.
        try {
            if (!src.exists()) {
                return;
            }
            // An existing target is removed as a whole first, so a file can replace a folder or a
            // folder a file.
            if (dst.exists()) {
                deleteFileTree(dst);
            }
            if (src.isDirectory()) {
                dst.mkdirs();
                File[] children = src.listFiles();
                if (children != null) {
                    for (File c : children) {
                        moveDirectory(c, new File(dst, c.getName()));
                    }
                }
                // If a child could not be removed, this delete fails without notice and the source
                // folder remains.
                src.delete();
            } else if (src.isFile()) {
                dst.getParentFile().mkdirs();
                try (FileInputStream fis = new FileInputStream(src);
                     FileOutputStream fos = new FileOutputStream(dst)) {
                    byte[] buf = new byte[32 * 1024];
                    int n;
                    // Copies in 32 KB chunks until read returns -1 at end of stream.
                    while ((n = fis.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                    }
                }
                src.delete();
            }
        } catch (IOException e) {
            // An IOException comes out unchecked and is not caught in importZip, so one failed
            // move ends the import and later models are not processed.
            throw sneakyThrow(e);
        }
    }

    /** 目标已存在但 pmx 文件名变了时，生成一个不冲突的备选目录名 */
    private static String resolveFreeMmdModelFolderName(String topDir) {
        // Example: if "model" is taken, "model_1" to "model_99" are tried in turn. If all are
        // taken, "model_" plus the current time in milliseconds is used.
        if (!mmdModelFolder(topDir).exists()) {
            return topDir;
        }
        for (int i = 1; i <= 99; i++) {
            String cand = topDir + "_" + i;
            if (!mmdModelFolder(cand).exists()) {
                return cand;
            }
        }
        return topDir + "_" + System.currentTimeMillis();
    }

    /** 不声明地抛出受检异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e); nothing
        // is ever returned.
        throw (T) thrown;
    }
}
