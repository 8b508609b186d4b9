package com.alvaza.browser.launcher3.allapps;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import app.bookmark.data.Bookmark;

public final class AllAppsContainerView$OpenBookmarkListener implements View.OnClickListener {
    public final Bookmark bookmark;

    public AllAppsContainerView$OpenBookmarkListener(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Opens the bookmark's URL through Launcher.instance, which must already be set.
     */
    @Override
    public final void onClick(View v) {
        Launcher.instance.loadUrl(bookmark.url);
    }
}
