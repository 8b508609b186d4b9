/*
 * Draws a faint track across the view and, over it, a bar one page wide at full alpha, placed
 * along the track by scrollFraction. setScroll, called while the pages move, clamps the fraction,
 * cancels any running animator, restores full alpha and drops the pending hide. setActiveMarker
 * snaps the bar to a settled page and reposts hideLine for LINE_FADE_DELAY ms later.
 * INDICATOR_PROPERTY lets an Animator given to startAnimation drive pageState and redraw on each
 * set.
 */
package com.android.launcher3.pageindicators;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import androidx.activity.b_2;

/**
 * A line under the desktop's pages with a bar where they are scrolled to. It shows while they
 * move and hides (b_2 case 8) a while after they stop. pageState is the line's alpha, 0 to 255.
 */
public class WorkspacePageIndicator extends View {
    public static final int LINE_FADE_DELAY = 1000;

    public static final Property<WorkspacePageIndicator, Integer> INDICATOR_PROPERTY =
            new Property<WorkspacePageIndicator, Integer>(Integer.class, "pageState") {
                @Override
                public Integer get(WorkspacePageIndicator indicator) {
                    return indicator.pageState;
                }

                @Override
                public void set(WorkspacePageIndicator indicator, Integer alpha) {
                    indicator.pageState = alpha;
                    indicator.invalidate();
                }
            };

    public int pageState = 255;
    public int pageCount = 1;
    // Where the pages are scrolled to, 0 at the first, 1 at the last
    public float scrollFraction;
    public Animator animator;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final b_2 hideLine = new b_2(8, this);

    public WorkspacePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setScroll(int scroll, int range) {
        // A range of 0 or less gives 0; scroll 540 of range 1080 gives 0.5, and scroll -20 clamps
        // to 0.
        scrollFraction = range <= 0 ? 0 : Math.max(0, Math.min(1, scroll / (float) range));
        if (animator != null) {
            animator.cancel();
        }
        pageState = 255;
        removeCallbacks(hideLine);
        invalidate();
    }

    public void setActiveMarker(int page, int count) {
        pageCount = Math.max(1, count);
        // Page 2 of 5 gives 2/4 = 0.5; with one page the fraction stays 0 instead of dividing by
        // zero.
        scrollFraction = pageCount == 1 ? 0 : page / (pageCount - 1f);
        invalidate();
        // Removing before posting leaves one pending hide, so the delay counts from the last call.
        removeCallbacks(hideLine);
        postDelayed(hideLine, LINE_FADE_DELAY);
    }

    public void startAnimation(Animator animator, long delay) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        this.animator = animator;
        animator.setStartDelay(delay);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (float) pageCount;
        // Width 1000 with 4 pages gives a 250 px bar; fraction 0.5 puts it at 375, and 0 to 1
        // keeps it inside the view.
        float left = scrollFraction * (getWidth() - barWidth);
        paint.setAlpha(pageState / 3);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setAlpha(pageState);
        canvas.drawRect(left, 0, left + barWidth, getHeight(), paint);
    }
}
