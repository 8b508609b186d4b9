package com.alvaza.browser.launcher3.allapps;

/**
 * Told when the apps page's content changed (ItemActionPredicate).
 */
public interface AllAppsObserver {
    void onChanged();
}
