package com.alvaza.browser.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import util.PendingViewAction;

/**
 * Runs a pending view action once its animation has finished.
 */
public final class Launcher$PostActionOnEndListener extends AnimatorListenerAdapter {

    public final PendingViewAction action;

    public Launcher$PostActionOnEndListener(PendingViewAction action) {
        this.action = action;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The flag is set before posting, so the action already sees ready as true when it runs.
        action.ready = true;
        View view = action.targetView;
        // With no target view nothing is posted; the action is only marked ready.
        if (view != null) {
            view.post(action);
        }
    }
}
