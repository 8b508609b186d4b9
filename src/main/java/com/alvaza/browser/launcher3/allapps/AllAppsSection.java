package com.alvaza.browser.launcher3.allapps;

/**
 * A part of the apps page with its own view types; the page is built with none.
 */
public interface AllAppsSection extends AllAppsObserver {
    AllAppsGridAdapter.ItemViewHolder onCreateViewHolder();

    void onBindViewHolder(AllAppsGridAdapter.ItemViewHolder holder, int position);
}
