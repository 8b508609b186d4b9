package com.alvaza.browser.launcher3.allapps;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import app.bookmark.data.Bookmark;

public final class AllAppsContainerView$BookmarkAdapter$OpenUrlListener implements View.OnClickListener {
    public final Bookmark bookmark;

    public AllAppsContainerView$BookmarkAdapter$OpenUrlListener(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Opens the bookmark's URL through the static Launcher.instance, which must be set when
     * clicked.
     */
    @Override
    public final void onClick(View v) {
        Launcher.instance.loadUrl(bookmark.url);
    }
}
