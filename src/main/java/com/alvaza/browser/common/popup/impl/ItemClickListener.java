/*
 * Click handler placed on a row's text view when the list is not selectable; it reports the row to
 * `selectListener` and may dismiss the popup.
 */
package com.alvaza.browser.common.popup.impl;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final AttachListPopupView owner;
    public final int position;

    public ItemClickListener(AttachListPopupView popupView, int i) {
        this.owner = popupView;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.selectListener != null) {
            // The reported id is the row's string resource id when `items` holds ids, otherwise
            // the position.
            this.owner.selectListener.onSelect(this.position, this.owner.items[this.position] instanceof Integer ? (Integer) this.owner.items[this.position] : this.position);
        }
        // Dismisses only when the popup was built with autoOpenSoftInput (auto-dismiss) set.
        if (this.owner.popupInfo.autoOpenSoftInput) {
            this.owner.dismiss();
        }
    }
}
