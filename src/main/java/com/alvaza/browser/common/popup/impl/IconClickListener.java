package com.alvaza.browser.common.popup.impl;

import android.view.View;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.dahai.browser.R;

import app.history.IconClickHandler;
import app.history.ListPopupCallback;
import app.history.PopupHostView;
import app.history.PrimaryListSelectListener;
import app.history.SecondaryListSelectListener;

import app.popup.style.PopupFactory;

import app.popup.anim.IconClickCallback;

public final class IconClickListener implements View.OnClickListener {
    public final AttachListPopupView owner;
    public final int position;

    public IconClickListener(AttachListPopupView popupView, int i) {
        this.owner = popupView;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        AttachListPopupView popupView = this.owner;
        IconClickCallback callback = popupView.iconClickCallback;
        int index = this.position;
        int icon = popupView.icons[index];
        // The callback is cast to IconClickHandler, so any other IconClickCallback implementation
        // throws here.
        IconClickHandler handler = (IconClickHandler) callback;
        PopupHostView host = handler.host;
        PopupFactory.Builder mainBuilder = host.mainPopupBuilder;
        if (mainBuilder != null) {
            // Turns off auto-dismiss on the main builder before a follow-up list is opened from
            // it.
            mainBuilder.popupInfo.autoDismiss = Boolean.FALSE;
        }
        BasePopupView listPopup = host.listPopup;
        // Any list popup already showing is closed first, so at most one is on screen.
        if (listPopup != null && listPopup.isShow()) {
            handler.host.listPopup.dismiss();
        }
        PopupFactory.Builder listBuilder = handler.host.listPopupBuilder;
        listBuilder.popupInfo.popupCallback = new ListPopupCallback(handler);
        PopupHostView listHost = handler.host;
        PopupFactory.Builder anchoredBuilder = listHost.listPopupBuilder;
        // The next list popup is anchored to the icon that was clicked.
        anchoredBuilder.popupInfo.atView = view;
        // Only the icons at positions 2 and 3 open a follow-up list popup.
        if (index != 2) {
            if (index == 3) {
                listHost.listPopup = anchoredBuilder.buildListPopup(handler.secondaryTitle, null, handler.secondaryItems, true, new SecondaryListSelectListener(handler), null, R.layout.list_popup_adapter_text);
                handler.host.listPopup.show();
            }
        } else {
            listHost.listPopup = anchoredBuilder.buildListPopup(handler.primaryTitle, null, handler.primaryItems, true, new PrimaryListSelectListener(handler), null, R.layout.list_popup_adapter_text);
            handler.host.listPopup.show();
        }
        // This reset runs for every icon click, including ones that open no list: the text is
        // emptied and focus cleared.
        PopupHostView resetHost = handler.host;
        resetHost.currentText = "";
        resetHost.clearFocus();
    }
}
