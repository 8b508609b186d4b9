/*
 * Records the facial VMD path for one group slot each time its spinner selection fires, and leaves
 * the other spinners untouched.
 */
package com.alvaza.browser.mmd;

import android.view.View;

/** 表情Spinner切换：记录表情 VMD 路径 */
public final class SecondarySlotSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
        public final MMDDancePopupView popupView;
        public final int slotIndex;
        public final android.widget.Spinner spinner;

        public SecondarySlotSpinnerListener(MMDDancePopupView popupView, int slotIndex, android.widget.Spinner spinner) {
            this.popupView = popupView;
            this.slotIndex = slotIndex;
            this.spinner = spinner;
        }

        @Override public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
            MMDDancePopupView view = popupView;
            // Position 0 stores an empty string as the no-facial choice; other positions are
            // resolved through getSelectedPath on this same spinner.
            view.groups.get(slotIndex).facialVmdPath = pos == 0 ? "" : MMDDancePopupView.getSelectedPath(spinner, pos);
        }
        @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
}
