/*
 * Listens to one group's spinner. Choosing the spinner's first entry sets the group's vmdPath to
 * an empty string, and any other choice stores the path that getSelectedPath returns for that
 * spinner and position.
 */
package com.alvaza.browser.mmd;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.files.DanceGroupStore;

/**
 * Stores the motion chosen in a group's spinner; the first entry clears it.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final MMDDancePopupView owner;
    public final int position;
    public final Spinner spinner;

    public SpinnerSelectListener(MMDDancePopupView owner, int position, Spinner spinner) {
        this.owner = owner;
        this.position = position;
        this.spinner = spinner;
    }

    /**
     * The position is fixed at construction, and the item at that index of groups is cast to
     * DanceItem. If groups is reordered later, the write goes to whichever item now sits there.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int selected, long id) {
        ((DanceGroupStore.DanceItem) this.owner.groups.get(this.position)).vmdPath =
                selected == 0 ? "" : MMDDancePopupView.getSelectedPath(this.spinner, selected);
    }

    /**
     * Nothing is cleared here, so the last stored path stays when the selection empties.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
