/*
 * Copies a check box's checked state onto one dance item and then has the dance popup rebuild its
 * groups from the updated item.
 */
package com.alvaza.browser.mmd;

import android.view.View;
import android.widget.CheckBox;

import app.files.DanceGroupStore;

import java.util.HashMap;

/**
 * Stores the check box state on the dance item and rebuilds the groups.
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    public final MMDDancePopupView picker;
    public final DanceGroupStore.DanceItem item;
    public final CheckBox checkBox;

    public CheckBoxClickListener(MMDDancePopupView picker, DanceGroupStore.DanceItem item, CheckBox checkBox) {
        this.picker = picker;
        this.item = item;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        MMDDancePopupView picker = this.picker;
        DanceGroupStore.DanceItem item = this.item;
        CheckBox checkBox = this.checkBox;
        HashMap<String, String> map = MMDDancePopupView.durationCache;
        // The state is read at click time, after CompoundButton has already toggled the box. The
        // item therefore matches what the user sees, and repeated clicks cannot drift out of step
        // the way a separate toggle could.
        item.selected = checkBox.isChecked();
        picker.rebuildGroups();
    }
}
