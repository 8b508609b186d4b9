/*
 * Shows a short-lived popup with a message, an action button and a cancel button, placed beside a
 * target rectangle taken from popupInfo. onCreate binds the three text views and their texts,
 * wires the clicks (action runs dismissTask and then dismisses, cancel only dismisses) and
 * schedules an automatic dismissal. doAttach decides whether the popup goes above or below the
 * target and which side it aligns to, and shrinks the content to the room on that side. It then
 * posts a runnable that reads those flags and the measured size to set the translation for LTR or
 * RTL layouts before starting the show animation.
 */
package com.alvaza.browser.common.view;

import app.activity.BaseActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;


import app.files.StringUtils;

import display.DensityUtils;
import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimation;
import app.popup.anim.PopupAnimator;
import app.popup.anim.ScrollAlphaAnimator;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.dahai.browser.R;

public class SnackBarPopup extends AttachPopupView {
    public static final int CONTENT_OFFSET_DEFAULT = 0;

    /**
     * May be null; it runs only when the action button is pressed, and before the popup is
     * dismissed.
     */
    public Runnable dismissTask;
    /**
     * Read once in onCreate when the auto-dismiss is scheduled, so setTimeoutMS only has an effect
     * if it is called before the popup is created.
     */
    public long timeoutMS = 3000;
    public String contentText;
    public String actionText;

    public TextView contentView;
    public TextView cancelActionView;
    public TextView actionView;

    public float translateX = 0.0f;
    public float translateY = 0.0f;
    /**
     * Starts as the full screen height; doAttach replaces it with screen height minus edgeMargin
     * before it decides between above and below.
     */
    public float usableHeight = DensityUtils.getScreenHeight(getContext());
    /**
     * Gap of 10 dp kept between the popup and the screen or status bar when the content size is
     * clamped.
     */
    public int edgeMargin = DensityUtils.dpToPx(getContext(), 10f);

    public SnackBarPopup(BaseActivity activity, String contentText, String actionText, Runnable dismissTask) {
        super(activity);
        this.dismissTask = dismissTask;
        this.contentText = contentText;
        this.actionText = actionText;
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        // Content scrolls and fades in from the left, using the popup's animation duration.
        return new ScrollAlphaAnimator(getPopupContentView(), getAnimationDuration(), PopupAnimation.ScrollAlphaFromLeft);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        contentView = this.findViewById(R.id.content);
        cancelActionView = this.findViewById(R.id.cancel_action);
        actionView = this.findViewById(R.id.action);

        contentView.setText(contentText);
        actionView.setText(actionText);
        if (StringUtils.isNotEmpty(null)) {
            cancelActionView.setText(null);
        }

        actionView.setOnClickListener(e -> {
            if (dismissTask != null) {
                dismissTask.run();
            }
            dismiss();
        });
        cancelActionView.setOnClickListener(e -> {
            dismiss();
        });

        // The popup closes after timeoutMS (3000 ms unless set), or after the longer time that
        // the accessibility settings ask for from Android 10 on.
        long timeoutMS = this.timeoutMS;
        if (LauncherFlags.ATLEAST_Q) {
            AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // The cast keeps the value in int range; the flags say the popup holds text and
            // controls, so the system may return a longer time than asked for.
            timeoutMS = am.getRecommendedTimeoutMillis((int) timeoutMS, AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
        }
        postDelayed(() -> {
            dismiss();
        }, timeoutMS);
    }

    /**
     * Only affects a popup that has not yet gone through onCreate; see timeoutMS.
     */
    public void setTimeoutMS(long timeoutMS) {
        this.timeoutMS = timeoutMS;
    }

    @Override
    public final void doAttach() {
        // Without popupInfo there is no target rectangle, so nothing is sized, placed or shown.
        if (popupInfo == null) {
            return;
        }

        usableHeight = DensityUtils.getScreenHeight(getContext()) - edgeMargin;

        // 判断是否是RTL布局
        Configuration configuration = getContext().getResources().getConfiguration();
        LocaleList locales = configuration.getLocales();
        // Only the first locale in the list decides the direction.
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(locales.get(0)) == View.LAYOUT_DIRECTION_RTL;

        // 1. 获取atView在屏幕上的位置
        final Rect targetRect = popupInfo.getTargetRect();
        // Only the horizontal edges are moved by the content's left offset, so x values match the
        // space the translation below is applied in; top and bottom stay as given.
        targetRect.left -= getActivityContentLeft();
        targetRect.right -= getActivityContentLeft();

        // 中心点所在轴的位置
        final int centerX = (targetRect.left + targetRect.right) / 2;
        // Example: screen height 1920 gives usableHeight 1910; a target bottom of 1800 plus a
        // measured height of 200 is 2000, which is more than 1910, so the popup goes above.
        isShowUp = targetRect.bottom + getPopupContentView().getMeasuredHeight() > usableHeight;

        // 判断atView在屏幕的左边还是右边
        isShowLeft = centerX > DensityUtils.getScreenWidth(getContext()) / 2;
        ViewGroup.LayoutParams params = getPopupContentView().getLayoutParams();
        int maxY;
        // maxY is the room on the chosen side: above, from the target's top down to the status
        // bar; below, from the target's bottom to the real screen height; both less edgeMargin.
        if (isShowUpToTarget()) {
            // 说明在上方
            maxY = targetRect.top - getStatusBarHeight() - edgeMargin;
        } else {
            maxY = DensityUtils.getRealScreenHeight(getContext()) - targetRect.bottom - edgeMargin;
        }
        // When right-aligned the room runs from the screen's left edge to the target's right;
        // otherwise from the target's left to the screen's right edge.
        int maxWidth = isShowLeft ?
                targetRect.right - edgeMargin :
                DensityUtils.getScreenWidth(getContext()) - targetRect.left - edgeMargin;
        // Sizes are only ever reduced. Example: a measured height of 600 with maxY 400 sets
        // params.height to 400; a measured height of 300 leaves params untouched.
        if (getPopupContentView().getMeasuredHeight() > maxY) {
            params.height = maxY;
        }
        if (getPopupContentView().getMeasuredWidth() > maxWidth) {
            params.width = maxWidth;
        }

        getPopupContentView().setLayoutParams(params);

        // Positioning waits for a later pass so the measured width and height read below can
        // reflect the clamped layout params.
        getPopupContentView().post(new Runnable() {
            @Override
            public void run() {
                // popupInfo may have been cleared between posting and running, so the placement is
                // dropped.
                if (popupInfo == null) {
                    return;
                }
                if (rtl) {
                    // RTL布局
                    if (isShowLeft) {
                        int rightSideOffset = DensityUtils.getScreenWidth(getContext()) - targetRect.right;
                        // RTL offsets are negated. Example: screen 1080, target right 1000 gives
                        // rightSideOffset 80 and, with defaultOffsetX 0, translateX -80.
                        translateX = -(rightSideOffset - defaultOffsetX);
                    } else {
                        int leftSideOffset = DensityUtils.getScreenWidth(getContext()) - targetRect.left;
                        translateX = -(leftSideOffset + defaultOffsetX - getPopupContentView().getMeasuredWidth());
                    }
                } else {
                    // LTR布局
                    if (isShowLeft) {
                        // Example: target right 1000, measured width 400, defaultOffsetX 0 gives
                        // 600, so the popup's right edge lines up with the target's right edge.
                        translateX = targetRect.right + defaultOffsetX - getPopupContentView().getMeasuredWidth();
                    } else {
                        translateX = targetRect.left + defaultOffsetX;
                    }
                }
                // 左对齐时贴住屏幕边缘
                if (popupInfo != null && popupInfo.callback == PopupAlignment.Left) {
                    // The 8 dp margin overrides whatever translateX was computed above; its sign
                    // follows the layout direction.
                    int leftMargin = DensityUtils.dpToPx(getContext(), 8f);
                    if (rtl) {
                        translateX = -leftMargin;
                    } else {
                        translateX = leftMargin;
                    }
                }

                if (isShowUpToTarget()) {
                    // Above: the popup's bottom edge sits defaultOffsetY above the target's top.
                    // Below: its top sits defaultOffsetY under the target's bottom.
                    translateY = targetRect.top - getPopupContentView().getMeasuredHeight() - defaultOffsetY;
                } else {
                    translateY = targetRect.bottom + defaultOffsetY;
                }

                getPopupContentView().setTranslationX(translateX);
                getPopupContentView().setTranslationY(translateY);

                // The animator has to exist before doShowAnimation runs, and the translation must
                // already be set so the animation starts from the final place.
                initAnimator();
                doShowAnimation();

                // do after show
                doAfterShow();
            }
        });
    }

    @Override
    public int getImplLayoutId() {
        // The layout must contain the content, cancel_action and action views that onCreate looks
        // up.
        return R.layout.snack_bar_popup;
    }
}
