package tasks;

import java.io.File;

/**
 * Walks a model folder in the background after a load, reading each file's size so that the
 * folder's entries are cached before the next switch. Stops after maxFiles files or below
 * maxDepth levels.
 */
public final class FolderScanTask implements Runnable {
    public final int maxFiles;
    public final int maxDepth;
    public final File dir;
    private int seen;

    public FolderScanTask(int maxFiles, int maxDepth, File dir) {
        this.maxFiles = maxFiles;
        this.maxDepth = maxDepth;
        this.dir = dir;
    }

    @Override
    public void run() {
        seen = 0;
        scan(dir, 0);
    }

    private void scan(File folder, int depth) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (seen++ >= maxFiles) return;
            if (file.isDirectory()) {
                if (depth < maxDepth) scan(file, depth + 1);
            } else {
                file.length();
            }
        }
    }
}
