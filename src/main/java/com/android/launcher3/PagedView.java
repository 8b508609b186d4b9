/*
 * Scrolls a row of full-width pages by moving this view's scrollX: page i sits at i times the
 * width. trackTouch turns a sideways move past the touch slop into direct scrolling. On release it
 * picks a page from the position or the fling velocity, and snapToPage animates scrollX and
 * commits currentPage only when the animation ends. Overlay children are laid out and shifted with
 * the scroll so they stay over the page shown. The page indicator gets the scroll on every change,
 * and the active page whenever movement stops.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.launcher3.pageindicators.WorkspacePageIndicator;

/**
 * Pages side by side, each as wide as this view: a horizontal swipe scrolls them, and on release
 * they snap to the nearest page, or to the next one in the direction of a fling. The last
 * getPageCount() children are the pages; any children before them lie over the page shown.
 */
public class PagedView extends ViewGroup {
    public static final int PAGE_SNAP_DURATION = 300;

    public int currentPage;
    // The page a snap is moving to, -1 when none moves
    public int nextPage = -1;
    public WorkspacePageIndicator pageIndicator;
    public final int touchSlop;
    public final int flingVelocity;
    public ObjectAnimator snapAnimator;
    public boolean isBeingDragged;
    public float downX;
    public float downY;
    public float lastX;
    public VelocityTracker velocityTracker;

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        // A fling must be four times the platform's minimum fling velocity; slower releases snap
        // by position alone.
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public int getPageCount() {
        // Every child counts as a page here, so getPageAt(i) is getChildAt(i) and there are no
        // overlays.
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(getChildCount() - getPageCount() + index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        // While a snap runs this returns its target page, so callers mid-animation see where the
        // pages will land, not where they started.
        return nextPage != -1 ? nextPage : currentPage;
    }

    public int getScrollForPage(int index) {
        return index * getWidth();
    }

    public boolean isPageInTransition() {
        return isBeingDragged || snapAnimator != null;
    }

    private int validPage(int page) {
        // Clamps to the range 0 to count-1. With no pages the range is -1, and the outer max still
        // returns 0.
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    /**
     * Shows the page at once.
     */
    public void setCurrentPage(int page) {
        // Cancel any running snap first so its end listener cannot later overwrite currentPage.
        stopSnap();
        currentPage = validPage(page);
        scrollTo(getScrollForPage(currentPage), 0);
        onPageEndTransition();
    }

    public void snapToPage(int page) {
        snapToPage(page, PAGE_SNAP_DURATION);
    }

    /**
     * Scrolls to the page over duration ms; currentPage is the page once it stops.
     */
    public void snapToPage(int page, int duration) {
        stopSnap();
        nextPage = validPage(page);
        // Starts from the current scrollX, so a snap begun mid-swipe continues from where the
        // finger left the pages. For example, with a width of 1080 and scrollX 1500, a snap to
        // page 1 animates from 1500 to 1080.
        snapAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), getScrollForPage(nextPage));
        snapAnimator.setDuration(duration);
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also fires onAnimationEnd. This check ignores an animator that stopSnap
                // or a newer snap has already replaced, so only the live snap commits its page.
                if (snapAnimator == animation) {
                    snapAnimator = null;
                    currentPage = nextPage;
                    nextPage = -1;
                    onPageEndTransition();
                }
            }
        });
        snapAnimator.start();
    }

    private void stopSnap() {
        ObjectAnimator animator = snapAnimator;
        // The field is cleared before cancel, because cancel calls the end listener at once and
        // that listener's identity check must fail.
        snapAnimator = null;
        nextPage = -1;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The pages stopped moving.
     */
    public void onPageEndTransition() {
        if (pageIndicator != null) {
            pageIndicator.setActiveMarker(currentPage, getPageCount());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The children before the pages stay over the page shown
        for (int i = 0; i < getChildCount() - getPageCount(); i++) {
            // Shifts each overlay by the scroll delta so it keeps its place on screen without a
            // new layout.
            getChildAt(i).offsetLeftAndRight(l - oldl);
        }
        if (pageIndicator != null) {
            // Passes the scroll together with the last page's scroll as the range. For example, 3
            // pages 1080 wide give a range of 0 to 2160.
            pageIndicator.setScroll(l, getScrollForPage(getPageCount() - 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int overlays = getChildCount() - getPageCount();
        for (int i = 0; i < getChildCount(); i++) {
            // Overlays are placed at the current scrollX, and pages at their fixed offsets in the
            // scrolled content.
            int left = i < overlays ? getScrollX() : getScrollForPage(i - overlays);
            getChildAt(i).layout(left, 0, left + r - l, b - t);
        }
        // After a size change the old scrollX can fall between pages, so the view re-aligns to
        // currentPage unless a swipe or a snap is moving the scroll.
        if (changed && !isPageInTransition()) {
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Once a swipe starts, the touches are taken from the children; until then they pass
        // through to them.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Returning true keeps the rest of the gesture coming here, including the up that ends a
        // swipe.
        return true;
    }

    /**
     * A move past the touch slop, more sideways than up or down, starts a swipe; it scrolls the
     * pages until the finger lifts, then they snap.
     */
    private void trackTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The move must also be wider than it is tall, so vertical gestures stay with the
                // children.
                if (!isBeingDragged && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
                    isBeingDragged = true;
                    // The swipe is measured from here, not from downX, so the slop distance does
                    // not jump the pages.
                    lastX = x;
                    // A swipe that interrupts a snap starts from the snap's target page, which the
                    // fling below then counts from.
                    currentPage = getNextPage();
                    stopSnap();
                }
                if (isBeingDragged) {
                    // A finger moving left (x falling) scrolls right, toward higher pages.
                    scrollBy(Math.round(lastX - x), 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // The position snap rounds scrollX over width. For example, a width of 1080
                    // and scrollX 1700 give 1.57, so page 2. A zero width keeps currentPage and
                    // avoids dividing by zero.
                    int page = getWidth() == 0 ? currentPage : Math.round(getScrollX() / (float) getWidth());
                    if (Math.abs(velocity) > flingVelocity) {
                        // A fast fling moves one page from currentPage whatever the position: a
                        // negative (leftward) velocity goes to the next page. snapToPage clamps
                        // the result at the ends.
                        page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                    }
                    snapToPage(page);
                }
                // The tracker is recycled after every up or cancel, swipe or not, and obtained
                // again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
    }
}
