/*
 * Toggles one file's name in the owning dance popup's idle selections on each click, then
 * refreshes that popup's idle label and the list's rows so both show the new state. Selections are
 * keyed by name, so entries sharing a name toggle together.
 */
package com.alvaza.browser.mmd;

import android.view.View;

public final class SelectionToggleListener implements View.OnClickListener {
    public final MMDDancePopupView.IdleMultiSelectPopup popup;
    public final MMDDancePopupView.FileEntry item;

    public SelectionToggleListener(MMDDancePopupView.IdleMultiSelectPopup popup, MMDDancePopupView.FileEntry item) {
        this.popup = popup;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        MMDDancePopupView.IdleMultiSelectPopup selectPopup = popup;
        MMDDancePopupView.FileEntry fileEntry = item;
        MMDDancePopupView dancePopup = selectPopup.owner;
        String name = fileEntry.name;
        if (dancePopup.idleSelections.contains(name)) {
            dancePopup.idleSelections.remove(name);
        } else {
            dancePopup.idleSelections.add(name);
        }
        dancePopup.updateIdleLabel();
        selectPopup.rebuildRows();
    }
}
