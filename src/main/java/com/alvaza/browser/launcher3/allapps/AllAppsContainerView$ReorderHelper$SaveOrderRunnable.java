package com.alvaza.browser.launcher3.allapps;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.data.Bookmark;
import app.bookmark.data.BookmarkDaoImpl;
import app.bookmark.data.DatabaseProvider;

public final class AllAppsContainerView$ReorderHelper$SaveOrderRunnable implements Runnable {
    public final List<Bookmark> bookmarks;

    public AllAppsContainerView$ReorderHelper$SaveOrderRunnable(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Rewrites lastModified so times within each group fall in list order, and stores only entries
     * whose time changed. Does nothing when there is no database or the list is empty.
     */
    @Override
    public final void run() {
        if (DatabaseProvider.database != null) {
            if (!bookmarks.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                long[] groupMaxTime = new long[3];

                for (int i = 0; i < bookmarks.size(); i++) {
                    Bookmark bm = bookmarks.get(i);
                    // Null entries and entries with a null name are skipped and use no offset.
                    // groupOf must return 0, 1 or 2, or the arrays overflow.
                    if (bm == null || bm.name == null) continue;

                    int group = AllAppsContainerView.ReorderHelper.groupOf(bm);
                    if (bm.lastModified > groupMaxTime[group]) {
                        groupMaxTime[group] = bm.lastModified;
                    }
                }

                for (int i = 0; i < 3; i++) {
                    // A group with no positive time starts from the current time.
                    if (groupMaxTime[i] <= 0) {
                        groupMaxTime[i] = currentTime;
                    }
                }

                // each group counts down from its newest time so the list order is kept
                int[] groupOffset = new int[3];
                for (int i = 0; i < bookmarks.size(); i++) {
                    Bookmark bm = bookmarks.get(i);
                    if (bm == null || bm.name == null) continue;

                    int group = AllAppsContainerView.ReorderHelper.groupOf(bm);
                    // E.g. a group whose newest time is 500, with three entries, gets 500, 499 and
                    // 498.
                    long newTime = groupMaxTime[group] - groupOffset[group];
                    groupOffset[group]++;

                    if (bm.lastModified != newTime) {
                        bm.lastModified = newTime;
                        ((BookmarkDaoImpl) DatabaseProvider.database.getAppInfoDao()).updateBookmark(bm);
                    }
                }
            }
        }
    }
}
