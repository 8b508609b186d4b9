/*
 * Handles a tap on a row icon in an `AttachListPopupView`. It reaches the browser host through the
 * popup's icon callback and switches off `autoOpenSoftInput` on the host's long-click builder. It
 * then closes any list popup that is showing and anchors the host's list builder to the tapped
 * icon. For icon positions 2 and 3 it builds and shows a new list popup. Every tap ends by
 * clearing the host's selected text and focus.
 */
package com.alvaza.browser.common.popup.impl;

import android.view.View;

import com.alvaza.browser.common.popup.core.BasePopupView;
import com.dahai.browser.R;

import app.history.DictSelectListener;
import app.history.FaviconTarget;
import app.history.IcibaSelectListener;
import app.history.PopupDismissListener;
import app.history.TranslateMenuState;
import app.popup.anim.IconClickCallback;
import app.popup.style.PopupConfig;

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
        // The callback is cast to TranslateMenuState, so any other IconClickCallback
        // implementation throws here.
        TranslateMenuState handler = (TranslateMenuState) callback;
        FaviconTarget host = handler.browser;
        PopupConfig.PopupFactory mainBuilder = host.longClickBuilder;
        // The long-click builder may be null, in which case its options are left untouched.
        if (mainBuilder != null) {
            mainBuilder.options.autoOpenSoftInput = Boolean.FALSE;
        }
        BasePopupView listPopup = host.listPopup;
        // The showing popup is dismissed before `listPopup` is replaced below, so it is not left
        // on screen once its reference is overwritten.
        if (listPopup != null && listPopup.isShow()) {
            handler.browser.listPopup.dismiss();
        }
        PopupConfig.PopupFactory listBuilder = handler.browser.listPopupBuilder;
        // Every popup built from this builder afterwards gets a `PopupDismissListener` tied to
        // this handler.
        listBuilder.options.animator = new PopupDismissListener(handler);
        FaviconTarget listHost = handler.browser;
        PopupConfig.PopupFactory anchoredBuilder = listHost.listPopupBuilder;
        anchoredBuilder.options.targetView = view;
        // Only the icons at positions 2 and 3 open a follow-up list popup.
        if (index != 2) {
            if (index == 3) {
                // Position 3 lists `labels`, preselects `selected` and reports through
                // `IcibaSelectListener`, whereas position 2 uses `menuIds`, `defaultIndex` and
                // `DictSelectListener`.
                listHost.listPopup = anchoredBuilder.buildAttachListPopup(handler.labels, null, handler.selected, true, new IcibaSelectListener(handler), null, R.layout.list_popup_adapter_text);
                handler.browser.listPopup.show();
            }
        } else {
            listHost.listPopup = anchoredBuilder.buildAttachListPopup(handler.menuIds, null, handler.defaultIndex, true, new DictSelectListener(handler), null, R.layout.list_popup_adapter_text);
            handler.browser.listPopup.show();
        }
        FaviconTarget resetHost = handler.browser;
        // Runs for every position, including those that open no popup.
        resetHost.selectedText = "";
        resetHost.clearFocus();
    }
}
