/*
 * Positions the popup's content beside a target. The constructor adds a size-capped frame that the
 * layout is inflated into. startShow runs doAttach after the first layout, once measured sizes are
 * known. doAttach picks a side, may shrink the content to fit, sets its translation and then runs
 * the base show steps. The side chosen there also sets defaultAnimator's slide direction.
 */
package com.alvaza.browser.common.popup.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;
import app.popup.anim.PopupAnimator;
import app.popup.anim.ScrollAlphaAnimator;
import app.popup.style.PopupConfig;

/**
 * Popup placed next to popupInfo.targetView (or the touch point, else the last touch that
 * PopupConfig kept), moved by popupInfo.offsetX / offsetY: below it, or above it when there is
 * more room there, when isAlwaysShowAbove, or when popupInfo.callback is Top.
 */
public class AttachPopupView extends BasePopupView {
    public int defaultOffsetX;
    public int defaultOffsetY;
    public boolean isShowUp;
    public boolean isShowLeft;
    /** The content's frame; subclasses may give it their own background. */
    public FrameLayout popupBackground;

    public AttachPopupView(Context context) {
        super(context);
        popupBackground = newContainer();
        // The frame is pinned to the top-left, so its translation is its position within the
        // popup.
        addView(popupBackground, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    protected ViewGroup getInnerContainer() {
        return popupBackground;
    }

    @Override
    void startShow() {
        doAttach();
    }

    /** Whether the content goes above the target: the alignment decides, else the room. */
    public boolean isShowUpToTarget() {
        if (popupInfo.callback == PopupAlignment.Top) {
            return true;
        }
        // Bottom forces the content below; with any other alignment, the room measured in doAttach
        // decides.
        return popupInfo.callback != PopupAlignment.Bottom && isShowUp;
    }

    /** Places the content beside the target, then animates it in. */
    public void doAttach() {
        View content = getPopupContentView();
        defaultOffsetX = popupInfo.offsetX;
        defaultOffsetY = popupInfo.offsetY;
        int[] self = new int[2];
        getLocationOnScreen(self);
        Rect target;
        if (popupInfo.targetView != null) {
            int[] at = new int[2];
            popupInfo.targetView.getLocationOnScreen(at);
            target = new Rect(at[0], at[1], at[0] + popupInfo.targetView.getMeasuredWidth(), at[1] + popupInfo.targetView.getMeasuredHeight());
        } else {
            PointF point = popupInfo.touchPoint != null ? popupInfo.touchPoint : PopupConfig.lastTouchPoint;
            target = point == null ? new Rect() : new Rect((int) point.x, (int) point.y, (int) point.x, (int) point.y);
        }
        // The target and the popup are both in screen coordinates, so subtracting the popup's own
        // position gives coordinates inside it. With no view and no point, the target is an empty
        // rect at 0,0.
        target.offset(-self[0], -self[1]);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int above = target.top - getStatusBarHeight() - popupInfo.marginBottom;
        int below = getMeasuredHeight() - target.bottom - popupInfo.marginTop;
        // Take a popup 2000 tall, a target from 1500 to 1600, a status bar of 60, no margins and
        // content 600 tall: above is 1440 and below is 400, so the content goes above.
        isShowUp = popupInfo.isAlwaysShowAbove || height > below && above > below;
        // The content extends leftward, right edges aligned, when the target's centre is in the
        // right half.
        isShowLeft = popupInfo.callback != PopupAlignment.Left && target.centerX() > getMeasuredWidth() / 2;
        boolean up = isShowUpToTarget();
        int room = up ? above : below;
        // Content taller than the chosen side's room is cut to that room; a room of 0 or less
        // leaves the content as it is.
        if (height > room && room > 0) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = room;
            content.setLayoutParams(params);
            height = room;
        }
        int x = (isShowLeft ? target.right - width : target.left) + defaultOffsetX;
        // This keeps the content inside the popup horizontally: for content 300 wide in a
        // 1080-wide popup, an x of 1150 becomes 780.
        x = Math.max(0, Math.min(x, getMeasuredWidth() - width));
        int y = up ? target.top - height - defaultOffsetY - popupInfo.marginBottom : target.bottom + defaultOffsetY + popupInfo.marginTop;
        content.setTranslationX(x);
        content.setTranslationY(y);
        // The side is already decided at this point, so the animator built here slides in from
        // that side.
        initAnimator();
        doShowAnimation();
        doAfterShow();
    }

    @Override
    protected PopupAnimator defaultAnimator() {
        return new ScrollAlphaAnimator(getPopupContentView(), getAnimationDuration(),
                isShowUpToTarget() ? PopupAnimation.ScrollAlphaFromBottom : PopupAnimation.ScrollAlphaFromTop);
    }
}
