/*
 * Finds PMX model files on disk, in plain File directories and in DocumentFile trees, by recursive
 * searches of bounded depth. resolvePmx maps a model name to a PmxResult by trying four routes in
 * order: an index entry in shared preferences, a path or folder derived from the name under the
 * MMD root, a recursive search of that folder, and a scan of MmdManager's model entries. Hits from
 * the folder and entry routes are passed to MotionIndexCache.cachePmxIndex. relativeToRoot gives
 * found files relative to the MMD root, with forward slashes.
 */
package com.alvaza.browser.mmd;

import android.content.SharedPreferences;

import com.android.launcher3.LauncherFlags;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * PMX 文件操作工具类
 */
public final class PmxFiles {

    /**
     * True when findPmxFile finds any .pmx file in dir or in subfolders down to depth 10.
     */
    public static boolean hasPmxFile(File dir) { return findPmxFile(dir, 0) != null; }

    public static boolean hasPmxInTree(DocumentFile dir, int depth) {
        // Recursion stops once depth passes 10, so a call starting at 0 covers eleven levels. Any
        // child whose name ends in .pmx, in any letter case, returns true at once.
        if (depth > 10 || !dir.isDirectory()) return false;
        DocumentFile[] children = dir.listFiles();
        for (DocumentFile child : children) {
            if (child == null) continue;
            if (child.isFile()) {
                String n = child.getName();
                if (n != null && n.toLowerCase().endsWith(".pmx")) return true;
            } else if (child.isDirectory() && hasPmxInTree(child, depth + 1)) {
                return true;
            }
        }
        return false;
    }

    public static String findPmxName(File dir) {
        File f = findPmxFile(dir, 0);
        return f != null ? f.getName() : null;
    }

    public static File findPmxFile(File dir, int depth) {
        if (depth > 10 || !dir.isDirectory()) return null;
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or for an unreadable directory, and that counts
        // as no match.
        if (files == null) return null;
        // Files in this directory are checked before any subfolder, so a shallow .pmx wins over
        // deeper ones. Among subfolders, the first in listFiles order that yields a hit is
        // returned.
        for (File f : files) {
            if (f != null && f.isFile() && f.getName().toLowerCase().endsWith(".pmx")) return f;
        }
        for (File sub : files) {
            if (sub != null && sub.isDirectory()) {
                File result = findPmxFile(sub, depth + 1);
                if (result != null) return result;
            }
        }
        return null;
    }

    public static String relativeToRoot(File file) {
        if (file == null) return null;
        String root = MmdManager.getMmdDir(null).getAbsolutePath();
        String path = file.getAbsolutePath();
        // The file must lie strictly inside the root. With root /a/mmd, the file /a/mmd/x/m.pmx
        // gives x/m.pmx, while /a/mmd itself or a path outside the root gives null.
        if (!path.startsWith(root) || path.length() <= root.length() + 1) return null;
        return path.substring(root.length() + 1).replace('\\', '/');
    }

    /**
     * 按模型名定位 PMX
     * 返回 PmxResult（包含 dir/file/relativePath，resolved 可判断是否找到文件）
     */
    public static PmxResult resolvePmx(String modelName) {
        // 快速通道：PMX 索引定位 O(1)，验证 size+lastModified+TTL
        File indexedFile = null;
        if (modelName != null && !modelName.isEmpty()) {
            SharedPreferences sp = LauncherFlags.getPrefs();
            String cached = sp.getString("mmd_pmx_idx_" + modelName, null);
            if (cached != null && !cached.isEmpty()) {
                // The cached value is relPath|size|mtime|timestamp. Separators are found from the
                // right, so a '|' inside relPath stays part of the path. For example,
                // "a/m.pmx|1024|500|900" gives relPath a/m.pmx, size 1024, mtime 500 and timestamp
                // 900.
                int lastSep = cached.lastIndexOf('|');
                int midSep = lastSep > 0 ? cached.lastIndexOf('|', lastSep - 1) : -1;
                int firstSep = midSep > 0 ? cached.lastIndexOf('|', midSep - 1) : -1;
                // With fewer than three separators the entry is left as is and the lookup goes on
                // by the other routes.
                if (firstSep >= 0) {
                    try {
                        String relPath = cached.substring(0, firstSep);
                        long cachedSize = Long.parseLong(cached.substring(firstSep + 1, midSep));
                        long cachedMTime = Long.parseLong(cached.substring(midSep + 1, lastSep));
                        long cachedTs = Long.parseLong(cached.substring(lastSep + 1));
                        // 24h TTL，过期清理
                        if (System.currentTimeMillis() - cachedTs > 24 * 3600 * 1000L) {
                            sp.edit().remove("mmd_pmx_idx_" + modelName).apply();
                        } else {
                            File candidate = new File(MmdManager.getMmdDir(null), relPath.replace('/', File.separatorChar));
                            // 双重验证: size + lastModified
                            if (candidate.isFile() && candidate.length() == cachedSize
                                    && candidate.lastModified() == cachedMTime) {
                                indexedFile = candidate;
                            } else {
                                sp.edit().remove("mmd_pmx_idx_" + modelName).apply();
                            }
                        }
                    } catch (Exception e) {
                        // A non-numeric field makes parseLong throw, and the malformed entry is
                        // removed.
                        sp.edit().remove("mmd_pmx_idx_" + modelName).apply();
                    }
                }
            }
        }
        if (indexedFile != null) {
            return new PmxResult(indexedFile.getParentFile(), indexedFile, modelName);
        }

        // A null name skips the index and gets a result with no dir, file or path.
        if (modelName == null) {
            return new PmxResult(null, null, null);
        }

        File expectedPmx = null;
        File expectedDir = null;
        // .pmx 相对路径
        if (modelName.toLowerCase().endsWith(".pmx")) {
            expectedPmx = new File(MmdManager.getMmdDir(null), modelName.replace('/', File.separatorChar));
            expectedDir = expectedPmx.getParentFile();
        } else {
            expectedDir = MmdManager.getMmdDir(modelName);
            File[] pmxFiles = expectedDir.listFiles(new PmxFileFilter());
            if (pmxFiles == null || pmxFiles.length == 0) {
                File altPmx = new File(MmdManager.getModelDir(), modelName + ".pmx");
                if (altPmx.exists()) {
                    expectedDir = MmdManager.getModelDir();
                    expectedPmx = altPmx;
                }
            }
        }

        // 在文件夹中找 PMX 文件
        File[] pmxFiles = expectedDir.listFiles(new PmxFileFilter());
        if (pmxFiles == null || pmxFiles.length == 0) {
            File pmx = findPmxFile(expectedDir, 0);
            if (pmx != null) {
                pmxFiles = new File[]{pmx};
                expectedDir = pmx.getParentFile();
                expectedPmx = pmx;
            }
        }

        // 未指定已存在的 PMX 时选大文件
        if (pmxFiles != null && pmxFiles.length > 0) {
            // When no existing PMX was named, the largest file wins. Ties keep the earlier file in
            // listing order, so sizes 3, 9, 9 pick the first 9.
            if (expectedPmx == null || !expectedPmx.exists()) {
                File best = pmxFiles[0];
                long bestSize = best.length();
                for (File f : pmxFiles) {
                    if (f.length() > bestSize) { bestSize = f.length(); best = f; }
                }
                expectedPmx = best;
            }
        }

        if (pmxFiles != null && pmxFiles.length > 0) {
            // 缓存 PMX 索引快速通道，加速后续加载
            MotionIndexCache.cachePmxIndex(expectedPmx, modelName);
            return new PmxResult(expectedDir, expectedPmx, modelName);
        }

        // === 慢速路径（结果缓存后快速通道生效） ===
        for (MmdManager.ModelEntry entry : MmdManager.getModelEntries()) {
            if (entry == null || entry.file == null) continue;
            String baseName = entry.file.getName();
            int dot = baseName.lastIndexOf('.');
            if (dot > 0) baseName = baseName.substring(0, dot);
            File parentDir = entry.file.getParentFile();
            if (modelName.equalsIgnoreCase(baseName)
                || (parentDir != null && modelName.equalsIgnoreCase(parentDir.getName()))) {
                // 缓存结果，下次快速通道直接命中
                MotionIndexCache.cachePmxIndex(entry.file, modelName);
                return new PmxResult(entry.file.getParentFile(), entry.file, modelName);
            }
        }
        // Not found: file is null, so isResolved() is false and relativePath falls back to
        // modelName.
        return new PmxResult(expectedDir, null, modelName);
    }

    /**
     * PMX 定位结果
     * file == null 表示未找到 PMX 文件，调用方据此决定是否跳过
     */
    public static final class PmxResult {
        public final File dir;
        public final File file;
        public final String relativePath;
        public PmxResult(File dir, File file, String modelName) {
            this.dir = dir;
            this.file = file;
            String rp = file != null ? relativeToRoot(file) : null;
            // relativePath prefers the file's path relative to the root, and falls back to
            // modelName when the file is absent or lies outside the root.
            this.relativePath = (rp != null && !rp.isEmpty()) ? rp : modelName;
        }
        public final boolean isResolved() { return file != null; }
    }
}
