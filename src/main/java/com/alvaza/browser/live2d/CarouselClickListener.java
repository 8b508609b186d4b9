package com.alvaza.browser.live2d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 *  This class implements the onClick(View) callback to call the adapter's method.
 * It uses a switch on the mode to determine which method to call.
 */
public final class CarouselClickListener implements View.OnClickListener {

    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final Live2dModelSelectorPopupView.ModelItem item;

    /**
     * The caller's mode decides how adapter is cast. Mode 0 needs a
     * Live2dCarouselPopupView.Adapter and any other value a Live2dModelSelectorPopupView.Adapter.
     * A mismatch only throws ClassCastException when the view is clicked.
     */
    public CarouselClickListener(RecyclerView.Adapter adapter, Live2dModelSelectorPopupView.ModelItem item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    /**
     *  Handles the onClick(View) callback.
     *  Determines which method to call based on the mode.
     * @param view The view that was clicked.
     */
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Live2dCarouselPopupView.Adapter.onExportClick((Live2dCarouselPopupView.Adapter) adapter, item, view);
                break;
            default:
                Live2dModelSelectorPopupView.Adapter.onExportClick((Live2dModelSelectorPopupView.Adapter) adapter, item, view);
        }
    }
}
