/*
 * Shows popup content in a side drawer. The constructor nests a FrameLayout, which both
 * getInnerContainer and getPopupContentView return, inside a full-size PopupDrawerLayout. It tells
 * that layout which child to drag and to call dismiss when a drag closes it. Each show picks the
 * side from popupInfo.callback before opening, and each dismiss closes the drawer.
 */
package com.alvaza.browser.common.popup.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.browser.common.popup.widget.PopupDrawerLayout;

import app.popup.anim.PopupAlignment;
import app.popup.anim.PopupAnimator;

/**
 * Popup shown as a full-height drawer at a side of the screen: the left when popupInfo.callback
 * is Left or unset, else the right.
 */
public class DrawerPopupView extends BasePopupView {
    public PopupDrawerLayout drawerLayout;
    public FrameLayout drawerContentContainer;

    public DrawerPopupView(Context context) {
        super(context);
        drawerLayout = new PopupDrawerLayout(context);
        drawerContentContainer = new FrameLayout(context);
        drawerLayout.addView(drawerContentContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The drag helper captures only this view, and the layout positions only it, so it must be
        // set before the first layout.
        drawerLayout.drawerView = drawerContentContainer;
        // A drawer let go more than half out runs dismiss, so a dragged close ends the popup as a
        // coded one does.
        drawerLayout.onClose = this::dismiss;
        addView(drawerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected ViewGroup getInnerContainer() {
        return drawerContentContainer;
    }

    @Override
    public View getPopupContentView() {
        return drawerContentContainer;
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        return null;
    }

    @Override
    public void doShowAnimation() {
        super.doShowAnimation();
        // This is set before open(), which only posts its runnable, so openLeft and closedLeft see
        // this side; a null callback means the left.
        drawerLayout.position = popupInfo.callback == null ? PopupAlignment.Left : popupInfo.callback;
        drawerLayout.open();
    }

    @Override
    public void doDismissAnimation() {
        super.doDismissAnimation();
        drawerLayout.close();
    }
}
