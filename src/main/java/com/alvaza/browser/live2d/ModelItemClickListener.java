/*
 * Handles refresh clicks on a model list item for either of two popup adapters. Mode 0 casts the
 * adapter and holder to the carousel popup's types, and any other mode casts them to the selector
 * popup's types. Both branches pass the same ModelItem and the clicked view.
 */
package com.alvaza.browser.live2d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ModelItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final Live2dModelSelectorPopupView.ModelItem item;
    /**
     * The holder's concrete type must match the adapter's popup, since the branch casts the two
     * together.
     */
    public final RecyclerView.ViewHolder holder;
    public final int mode;

    public ModelItemClickListener(RecyclerView.Adapter adapter, Live2dModelSelectorPopupView.ModelItem item, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dCarouselPopupView.Adapter.onRefreshClick((Live2dCarouselPopupView.Adapter) this.adapter, this.item, (Live2dCarouselPopupView.VH) this.holder, view);
                return;
            default:
                Live2dModelSelectorPopupView.Adapter.onRefreshClick((Live2dModelSelectorPopupView.Adapter) this.adapter, this.item, (Live2dModelSelectorPopupView.VH) this.holder, view);
                return;
        }
    }
}
