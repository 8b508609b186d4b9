/*
 * Serves two option buttons of the model selector popup. Mode 0 forwards clicks to
 * onDeleteAllClick and any other mode to onColumnsButtonClick, each with the bound popup and the
 * clicked view.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ModelSelectorOptionClickListener implements View.OnClickListener {
    public final Live2dModelSelectorPopupView view;
    public final int mode;

    public ModelSelectorOptionClickListener(Live2dModelSelectorPopupView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The parameter shadows the field, so this.view is the popup and view is the clicked
        // widget.
        switch (this.mode) {
            case 0:
                Live2dModelSelectorPopupView.onDeleteAllClick(this.view, view);
                return;
            default:
                Live2dModelSelectorPopupView.onColumnsButtonClick(this.view, view);
                return;
        }
    }
}
