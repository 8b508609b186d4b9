/*
 * Bridges a confirm callback to the multi-select popup, whose confirmSelection saves the visible
 * checked resources and then dismisses it.
 */
package com.alvaza.browser.sniff;

import app.popup.anim.ConfirmListener;

public final class SniffPopup_ConfirmListener implements ConfirmListener {

    public final SniffMultiSelectPopup popup;

    public SniffPopup_ConfirmListener(SniffMultiSelectPopup popup) {

        this.popup = popup;
    }

    @Override
    public final void onConfirm() {

        this.popup.confirmSelection();
    }
}
