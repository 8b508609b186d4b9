package com.alvaza.browser.common.popup.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dahai.browser.R;

import app.popup.anim.PopupAnimator;
import app.popup.anim.ScaleAlphaAnimator;
import display.DensityUtils;

/**
 * Popup whose content, a rounded card at most 80 % of the screen wide (unless getMaxWidth says
 * otherwise), sits in the centre of the screen and scales in.
 */
public class CenterPopupView extends BasePopupView {
    public FrameLayout centerPopupContainer;
    /** Layouts that a caller puts in place of the subclass's own (0 keeps the default). */
    public int bindLayoutId;
    public int bindItemLayoutId;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = newContainer();
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color._xpopup_light_color));
        background.setCornerRadius(DensityUtils.dpToPx(context, 10f));
        centerPopupContainer.setBackground(background);
        addView(centerPopupContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected ViewGroup getInnerContainer() {
        return centerPopupContainer;
    }

    @Override
    public int getMaxWidth() {
        int maxWidth = super.getMaxWidth();
        return maxWidth == 0 ? (int) (DensityUtils.getScreenWidth(getContext()) * 0.8f) : maxWidth;
    }

    @Override
    protected PopupAnimator defaultAnimator() {
        return new ScaleAlphaAnimator(getPopupContentView(), getAnimationDuration());
    }
}
