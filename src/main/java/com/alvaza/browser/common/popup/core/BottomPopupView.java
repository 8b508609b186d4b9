/*
 * Shows popup content in a bottom sheet. The constructor fills this view with a SmartDragLayout,
 * which getInnerContainer hands out as the content's holder. The show and dismiss steps pass the
 * animation length and the drag setting to the sheet, then ask it to open or close.
 */
package com.alvaza.browser.common.popup.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.browser.common.popup.widget.SmartDragLayout;

import app.popup.anim.PopupAnimator;

/**
 * Popup shown as a sheet at the bottom of the screen that slides up, and down on dismiss.
 */
public class BottomPopupView extends BasePopupView {
    public SmartDragLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = new SmartDragLayout(context);
        addView(bottomPopupContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected ViewGroup getInnerContainer() {
        return bottomPopupContainer;
    }

    @Override
    public View getPopupContentView() {
        return getPopupImplView();
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        // This popup has no PopupAnimator of its own; the sheet's open and close calls in the two
        // animation methods move it instead.
        return null;
    }

    @Override
    public void doShowAnimation() {
        super.doShowAnimation();
        // open() only posts its runnable, so these values are in place before the sheet moves.
        // SmartDragLayout.animateScroll hands duration to its scroller as the scroll's length.
        bottomPopupContainer.duration = getAnimationDuration();
        bottomPopupContainer.dragEnabled = popupInfo.isEnableDrag;
        bottomPopupContainer.open();
    }

    @Override
    public void doDismissAnimation() {
        super.doDismissAnimation();
        bottomPopupContainer.close();
    }
}
