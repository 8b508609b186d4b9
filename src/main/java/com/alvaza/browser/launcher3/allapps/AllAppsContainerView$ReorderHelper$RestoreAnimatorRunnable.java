package com.alvaza.browser.launcher3.allapps;

import androidx.recyclerview.widget.RecyclerView;

public final class AllAppsContainerView$ReorderHelper$RestoreAnimatorRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final RecyclerView.ItemAnimator animator;

    public AllAppsContainerView$ReorderHelper$RestoreAnimatorRunnable(RecyclerView recyclerView,
            RecyclerView.ItemAnimator animator) {
        this.recyclerView = recyclerView;
        this.animator = animator;
    }

    /**
     * Puts the saved animator back; a null animator leaves the list with no item animations.
     */
    @Override
    public final void run() {
        recyclerView.setItemAnimator(animator);
    }
}
