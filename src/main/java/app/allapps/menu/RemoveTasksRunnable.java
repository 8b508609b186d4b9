/*
 * Removes the given downloads. The list removal and adapter refresh are posted to the main thread.
 * Each task then gets a background database delete and, when removeFiles is set, file deletion by
 * name. A task with an Aria id is also stopped and then cancelled.
 */
package app.allapps.menu;

import com.arialyy.aria.core.Aria;
import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

import app.bookmark.data.Download;
import app.bookmark.data.DownloadDeleteTask;
import app.files.FileUtils;
import app.files.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes download tasks from the list, the database and Aria, optionally deleting their files.
 */
public final class RemoveTasksRunnable implements Runnable {

    public final AllAppsContainerView container;
    public final List tasks;
    public final boolean removeFiles;

    public RemoveTasksRunnable(AllAppsContainerView container, ArrayList tasks, boolean removeFiles) {
        this.container = container;
        this.tasks = tasks;
        this.removeFiles = removeFiles;
    }

    @Override
    public void run() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                container.downloadItems.removeAll(tasks);
                container.downloadAdapter.notifyDataSetChanged();
            }
        });
        // The list change is posted before this loop runs, so the UI may update before the deletes
        // finish.
        for (Download task : (List<Download>) tasks) {
            Long taskId = task.taskId;
            ThreadUtils.runInBackground(new DownloadDeleteTask(task));
            if (removeFiles) {
                FileUtils.deleteDownloadsByName(container.activity, task.fileName);
            }
            // Aria is skipped for tasks with no id, after the database and file steps have already
            // been queued.
            if (taskId == null) continue;
            // Stop comes first, then cancel, which is passed removeFiles.
            Aria.download(container.activity).load(taskId).stop();
            Aria.download(container.activity).load(taskId).
                    cancel(removeFiles);
        }
    }
}
