/*
 * Walks the container's visible download list and, for each row in state 1, compares the stored
 * fileExist flag with whether its file is now on disk. On a mismatch it updates and saves the row,
 * then posts notifyItemChanged for that index to the main thread, so only that row redraws.
 * DownloadListLoader schedules it two seconds after a refresh.
 */
package app.allapps.menu;

import app.bookmark.data.Download;
import app.files.FileUtils;
import app.files.ThreadUtils;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class ItemStatusRefresher implements Runnable {

    public final AllAppsContainerView container;

    public ItemStatusRefresher(AllAppsContainerView container) {
        this.container = container;
    }

    @Override
    public final void run() {
        for (int i = 0; i < container.downloadItems.size(); i++) {
            final Download d = container.downloadItems.get(i);
            // Only finished downloads have a file to check
            if (d.state == 1) {
                boolean existingFile = FileUtils.isExistingFile(d.filePath);
                if (existingFile != d.fileExist) {
                    d.fileExist = existingFile;
                    d.save();
                    final int position = i;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            container.downloadAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }
        }
    }
}
