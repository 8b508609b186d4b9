/*
 * Runs on a background thread and turns an already saved Download row into an Aria HTTP download.
 * On Android 10 and later it targets the external download folder plus the bare file name; on
 * earlier versions it uses the given filePath. It then reserves a unique path in
 * DownloadActivity.pendingFilePaths, copies that path and name back into the row, attaches any
 * headers and creates the Aria task. Only a positive task id leads to a second save of the row and
 * to onComplete being posted to the main thread. Every exception is logged and swallowed.
 */
package app.activity;

import android.os.Build;
import android.util.Log;

import app.bookmark.data.Download;
import app.files.FileUtils;
import app.files.ThreadUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.target.HttpBuilderTarget;
import com.alvaza.browser.CandyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AriaDownloadTask
implements Runnable {
    public final String filePath;
    public final String fileName;
    public final Download task;
    public final String url;
    public final Map headers;
    public final Runnable onComplete;

    public AriaDownloadTask(String filePath, String fileName, Download task, String url, HashMap headers, Runnable onComplete) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.task = task;
        this.url = url;
        this.headers = headers;
        this.onComplete = onComplete;
    }

    /**
     * Keeps only the text after the last '/', so "a/b/c.apk" becomes "c.apk". A bare "." or ".."
     * throws IllegalArgumentException, which run() catches and logs. Null passes through
     * unchanged.
     */
    private static String downloadFileName(String name) {
        if (name == null) {
            return name;
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.equals(".") || base.equals("..")) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return base;
    }

    @Override
    public final void run() {
        try {
            String ariaPath = this.filePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ariaPath = FileUtils.getExternalDownloadDir() + AriaDownloadTask.downloadFileName(this.fileName);
            }
            Log.d("DL_DEBUG", "newDownloadTask ariaPath=" + ariaPath + ", SDK_INT=" + Build.VERSION.SDK_INT);

            // Pick a path not taken by a pending task or an existing file,
            // prefixing the file name with a counter when needed.
            synchronized (DownloadActivity.pendingFilePaths) {
                int lastSlash = ariaPath.lastIndexOf('/');
                String dir = lastSlash >= 0 ? ariaPath.substring(0, lastSlash + 1) : "";
                String baseName = lastSlash >= 0 ? ariaPath.substring(lastSlash + 1) : ariaPath;
                // The counter starts at 2 and always prefixes the original base name, so
                // "/d/f.apk" tries "/d/2_f.apk" and then "/d/3_f.apk", never "3_2_f.apk".
                int count = 2;
                while (DownloadActivity.pendingFilePaths.contains(ariaPath) || new File(ariaPath).exists()) {
                    ariaPath = dir + count + "_" + baseName;
                    count++;
                }
                // Adding inside the lock reserves the path, so a concurrent task running the same
                // check cannot choose it before this file exists on disk.
                DownloadActivity.pendingFilePaths.add(ariaPath);
            }

            // Update fileName to match dedup-adjusted path (file may have been renamed)
            task.fileName = new File(ariaPath).getName();
            // The row keeps the path written (on API 29 and later the app's download folder), so
            // "open" finds the file.
            task.filePath = ariaPath;

            // Create the Aria download with the resolved path
            HttpBuilderTarget target = Aria.download(CandyApplication.instance).load(url).setFilePath(ariaPath).ignoreFilePathOccupy();
            target.ignoreCheckPermissions();

            if (headers != null && !headers.isEmpty()) {
                HttpOption httpOption = new HttpOption();
                // The cast holds because the constructor only accepts a HashMap. Each entry is
                // sent as a String header name and value.
                for (Map.Entry<String, String> entry : ((HashMap<String, String>) headers).entrySet()) {
                    httpOption.addHeader(entry.getKey(), entry.getValue());
                }
                target.option(httpOption);
            }
            long taskId = target.create();
            Log.d("DL_DEBUG", "newDownloadTask Aria returned taskId=" + taskId);

            if (taskId > 0L) {
                task.taskId = taskId;
                // Only this save persists the fileName and filePath set above, so they reach
                // storage only when Aria accepted the task.
                task.save();
                // Run onComplete on the main thread
                if (onComplete != null) {
                    ThreadUtils.runOnMainThread(onComplete);
                }
            } else {
                Log.e("DL_DEBUG", "newDownloadTask FAILED: Aria returned taskId <= 0");
            }
        } catch (Exception e) {
            Log.e("DL_DEBUG", "newDownloadTask EXCEPTION: " + e.getMessage(), e);
        }
    }
}
