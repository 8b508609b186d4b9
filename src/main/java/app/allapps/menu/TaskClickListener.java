/*
 * Row click handler that opens its Download through AllAppsContainerView.openDownload;
 * DownloadListLoader creates one for each row, each holding that row's Download.
 */
package app.allapps.menu;

import android.view.View;

import app.bookmark.data.Download;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;

public final class TaskClickListener implements View.OnClickListener {
    public final Download task;

    public TaskClickListener(Download task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        AllAppsContainerView.openDownload(task);
    }
}
