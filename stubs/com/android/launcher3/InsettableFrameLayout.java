// Stand-in for Launcher3's InsettableFrameLayout (AOSP launcher, not served): hands the window insets to its children.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InsettableFrameLayout extends FrameLayout implements Insettable {

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
        dispatchInsets(this, insets);
    }

    /** Gives the insets to each Insettable child whose layout params don't ignore them. */
    public static void dispatchInsets(ViewGroup parent, Rect insets) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (child instanceof Insettable && !(lp instanceof LayoutParams && ((LayoutParams) lp).ignoreInsets)) {
                ((Insettable) child).setInsets(insets);
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public boolean ignoreInsets;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
