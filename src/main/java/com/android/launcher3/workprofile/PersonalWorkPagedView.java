/*
 * Paged view for the personal and work tabs, with its own rules for when a drag starts paging.
 * determineScrollingStart measures the drag from the down point and cancels long presses on pages
 * once either axis passes the touch slop. It ignores drags steeper than 60 degrees. For drags
 * between 30 and 60 degrees it passes checkScrollStart a slowdown factor above 1. canScroll
 * additionally requires the vertical distance to exceed the horizontal.
 */
package com.android.launcher3.workprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.PagedView;

/**
 * A {@link PagedView} holding the Personal and Work tabs.
 */
public class PersonalWorkPagedView extends
        PagedView<PersonalWorkSlidingTabStrip> {

    public PersonalWorkPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalWorkPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha directly, without an offscreen layer.
        return false;
    }

    @Override
    public final boolean canScroll(float diffX, float diffY) {
        // The comparison is strict, so equal distances, such as a diagonal drag, are refused
        // before the parent is asked.
        return diffY > diffX && super.canScroll(diffX, diffY);
    }

    @Override
    public final void determineScrollingStart(MotionEvent ev) {
        float diffX = Math.abs(ev.getX() - getDownMotionX());
        float diffY = Math.abs(ev.getY() - getDownMotionY());

        // A drag with no horizontal movement returns here, before dividing by diffX, and so skips
        // the long-press cancel and any scroll start.
        if (Float.compare(diffX, 0F) == 0) {
            return;
        }

        // Use the angle to determine the direction
        float angle = (float) Math.atan(diffY / diffX);

        if (diffX > touchSlop || diffY > touchSlop) {
            applyToPages(View::cancelLongPress);
        }

        // Rotations steeper than this are treated as vertical.
        final float maxInvalidRotation = (float) Math.PI / 3;
        // PI/3 is 60 degrees.
        if (angle > maxInvalidRotation) {
            // Invalid rotation
            return;
        }

        final float slowdown;
        final float overswipeRotation = (float) Math.PI / 6;
        // PI/6 is 30 degrees; flatter drags page at full speed.
        if (angle > overswipeRotation) {
            // Dampen the progress at this piecewise interval
            float diff = angle - overswipeRotation;
            float factor = diff / overswipeRotation;
            // For a 45 degree drag, diff is 15 degrees and factor 0.5, so slowdown is 1 + 4 *
            // 0.707, about 3.83; at 60 degrees it reaches 5, and just above 30 it is close to 1.
            slowdown = 1f + (4 * (float) Math.sqrt(factor)); // this should be > 1

        } else {
            // No dampening
            slowdown = 1f;
        }

        checkScrollStart(slowdown, ev);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        pageIndicator.getClass();
    }

    @Override
    public String getCurrentPageDescription() {
        // Returns an empty description instead of a per-page one.
        return "";
    }
}
