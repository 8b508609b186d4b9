package com.alvaza.browser.launcher3.allapps;

import android.view.View;

import com.alvaza.browser.launcher3.Launcher;

import app.bookmark.data.History;

public final class AllAppsContainerView$HistoryAdapter$OpenUrlListener implements View.OnClickListener {
    public final History history;

    public AllAppsContainerView$HistoryAdapter$OpenUrlListener(History history) {
        this.history = history;
    }

    /**
     * Opens the history entry's URL through Launcher.instance, which must already be set.
     */
    @Override
    public final void onClick(View v) {
        Launcher.instance.loadUrl(history.url);
    }
}
