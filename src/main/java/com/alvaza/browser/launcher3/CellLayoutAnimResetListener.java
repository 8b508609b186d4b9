/*
 * On every repeat of an animation, resets the shared item animation state to neutral (scale 1 and
 * zero x and y offset) and marks it as repeating.
 */
package com.alvaza.browser.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CellLayoutAnimResetListener extends AnimatorListenerAdapter {
    public final CellLayout.ItemAnimationState cellInfo;

    public CellLayoutAnimResetListener(CellLayout.ItemAnimationState cellInfo) {
        this.cellInfo = cellInfo;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        CellLayout.ItemAnimationState info = cellInfo;
        info.scale = 1.0f;
        info.deltaX = 0.0f;
        info.deltaY = 0.0f;
        info.repeating = true;
    }
}
