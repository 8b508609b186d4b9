package com.alvaza.browser.sniff;

import app.popup.anim.ConfirmListener;

/**
 * Confirming runs confirmSelection, which always dismisses the popup, even with nothing selected.
 */
public final class SniffPopup_ConfirmListener implements ConfirmListener {

    public final SniffMultiSelectPopup popup;

    public SniffPopup_ConfirmListener(SniffMultiSelectPopup paramSniffMultiSelectPopup) {

        this.popup = paramSniffMultiSelectPopup;
    }

    @Override
    public final void onConfirm() {

        this.popup.confirmSelection();
    }
}
