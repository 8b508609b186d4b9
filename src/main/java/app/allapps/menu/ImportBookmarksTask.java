/*
 * Imports bookmarks from a content Uri on a background thread. It first marks the container as
 * importing on the main thread. It then streams the file as UTF-8 through
 * AllAppsContainerView.parseBookmarks, filling in missing timestamps and inserting each bookmark.
 * At the end, on the main thread, it clears the importing state and the progress text and shows a
 * success or failure toast.
 */
package app.allapps.menu;

import android.net.Uri;
import android.view.View;

import com.alvaza.browser.launcher3.allapps.AllAppsContainerView;
import com.dahai.browser.R;

import app.bookmark.data.DatabaseProvider;
import app.files.ToastUtils;
import app.files.DateFormats;
import app.files.StringUtils;
import app.files.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ImportBookmarksTask implements Runnable {
    private final AllAppsContainerView container;
    private final Uri uri;

    public ImportBookmarksTask(AllAppsContainerView c, Uri u) {
        this.container = c;
        this.uri = u;
    }

    public final void run() {
        // With no database only the failure toast is shown and isImporting is never set.
        if (DatabaseProvider.database == null) {
            ThreadUtils.runOnMainThread(new ImportFailTask());
            return;
        }
        // The start state is posted rather than set directly, because this runs off the main
        // thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            public final void run() {
                ToastUtils.showResourceToast(R.string.bookmark_import_skip_tip);
                container.isImporting = true;
                AllAppsContainerView.updateImportProgress(container, null);
                container.rebuildDisplayList();
            }
        });
        // A one-element array so the parser callback can increment the count; it stays on this
        // background thread.
        final int[] count = {0};
        try (InputStream inputStream = container.activity.getContentResolver()
                .openInputStream(uri)) {
            // A null stream gives a null reader, which is passed on to parseBookmarks as is.
            try (BufferedReader reader = inputStream == null ? null
                    : new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                AllAppsContainerView.parseBookmarks(container, reader, bookmark -> {
                    // Missing fields are filled from createTimestamp, so it is set first.
                    // sortIndex, createTime and lastModified then each copy or format it only when
                    // still empty.
                    if (bookmark.createTimestamp <= 0) {
                        bookmark.refreshCreateTime();
                    }
                    if (bookmark.sortIndex <= 0 && bookmark.createTimestamp > 0) {
                        bookmark.sortIndex = bookmark.createTimestamp;
                    }
                    if (StringUtils.isEmpty(bookmark.createTime) && bookmark.createTimestamp > 0) {
                        bookmark.createTime = DateFormats.formatMillis(bookmark.createTimestamp);
                    }
                    if (bookmark.lastModified <= 0 && bookmark.createTimestamp > 0) {
                        bookmark.lastModified = bookmark.createTimestamp;
                    }
                    Long id = DatabaseProvider.database.getAppInfoDao().insertBookmark(bookmark);
                    // Only inserts that return a positive row id are counted.
                    if (id != null && id > 0) {
                        count[0]++;
                        // Progress is posted on the 1st insert and then every 50th (50, 100, ...)
                        // to limit main-thread posts.
                        if (count[0] == 1 || count[0] % 50 == 0) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                public final void run() {
                                    AllAppsContainerView.updateImportProgress(container, bookmark.getTrimmedTitle());
                                }
                            });
                        }
                    }
                });
            }
            // Runs after parsing finishes; reloadBookmarks picks up the new rows, and a count of
            // zero is reported as a failure.
            ThreadUtils.runOnMainThread(new Runnable() {
                public final void run() {
                    container.isImporting = false;
                    if (container.importProgressText != null) {
                        container.importProgressText.setText("");
                        container.importProgressText.setVisibility(View.GONE);
                    }
                    container.reloadBookmarks();
                    if (count[0] > 0) {
                        ToastUtils.showResourceToast(R.string.bookmark_import_success_tip, count[0]);
                    } else {
                        ToastUtils.showResourceToast(R.string.bookmark_import_fail_tip);
                    }
                }
            });
        } catch (Exception t) {
            t.printStackTrace();
            ThreadUtils.runOnMainThread(new Runnable() {
                public void run() {
                    container.isImporting = false;
                    if (container.importProgressText != null) {
                        container.importProgressText.setText("");
                        container.importProgressText.setVisibility(View.GONE);
                    }
                    container.rebuildDisplayList();
                    ToastUtils.showResourceToast(R.string.bookmark_import_fail_tip);
                }
            });

        }

    }

    private class ImportFailTask implements Runnable {
        ImportFailTask() {
        }

        public final void run() {
            ToastUtils.showResourceToast(R.string.bookmark_import_fail_tip);
        }
    }
}
