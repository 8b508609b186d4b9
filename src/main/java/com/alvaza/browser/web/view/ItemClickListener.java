/*
 * Row click handler for ActivityCenterListPopupView. It reports its fixed position to the owner's
 * selectionListener, if one is set, and then dismisses the owner when popupInfo.autoOpenSoftInput
 * is true.
 */
package com.alvaza.browser.web.view;

import android.view.View;

import app.popup.anim.SelectListener;

public final class ItemClickListener implements
        View.OnClickListener {
    public final ActivityCenterListPopupView owner;
    public final int position;

    public ItemClickListener(ActivityCenterListPopupView owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        SelectListener listener = this.owner.selectionListener;
        if (listener != null) {
            int pos = this.position;
            // The position is passed as both arguments, e.g. row 2 gives onSelect(2, 2).
            listener.onSelect(pos, pos);
        }

        if (this.owner.popupInfo.autoOpenSoftInput) {
            this.owner.dismiss();

        }

    }
}
