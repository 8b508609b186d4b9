package com.alvaza.browser.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Sends a focus accessibility event once the animation ends, so the view is announced in its final
 * state.
 */
public final class Launcher$FocusOnEndListener extends AnimatorListenerAdapter {

    public final View view;

    public Launcher$FocusOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
