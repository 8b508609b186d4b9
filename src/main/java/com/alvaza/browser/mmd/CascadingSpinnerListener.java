/*
 * Handles a selection in one slot's audio spinner. It stores the chosen audio path in that slot of
 * the popup's groups list. Only when the path actually changes does it rebind the motion, camera
 * and facial spinners, reordering each file list by the name resolved from the new audio and
 * passing the slot's currently stored path. The slot index is fixed at construction, so groups
 * must still hold an entry at that index whenever a selection fires.
 */
package com.alvaza.browser.mmd;

import android.view.View;

/** 音轨Spinner切换：刷新动作、摄像机、表情联动的Spinner。 */
public final class CascadingSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
        public final MMDDancePopupView popupView;
        public final int slotIndex;
        public final android.widget.Spinner primarySpinner;
        public final android.widget.Spinner secondarySpinner;
        public final android.widget.Spinner tertiarySpinner;
        public final android.widget.Spinner quaternarySpinner;

        public CascadingSpinnerListener(MMDDancePopupView popupView, int slotIndex,
                                  android.widget.Spinner primarySpinner, android.widget.Spinner secondarySpinner,
                                  android.widget.Spinner tertiarySpinner, android.widget.Spinner quaternarySpinner) {
            this.popupView = popupView;
            this.slotIndex = slotIndex;
            this.primarySpinner = primarySpinner;
            this.secondarySpinner = secondarySpinner;
            this.tertiarySpinner = tertiarySpinner;
            this.quaternarySpinner = quaternarySpinner;
        }

        @Override public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
            MMDDancePopupView view = popupView;
            String prevAudio = view.groups.get(slotIndex).audioPath;
            // Position 0 is the empty choice and is stored as an empty string; any other position
            // is resolved through getSelectedPath on the same spinner.
            view.groups.get(slotIndex).audioPath = pos == 0 ? "" : MMDDancePopupView.getSelectedPath(primarySpinner, pos);
            // Reselecting the same item leaves the three dependent spinners as they are, so their
            // current choices are not rebuilt.
            if (!view.groups.get(slotIndex).audioPath.equals(prevAudio)) {
                String names = view.resolveAudioName(view.groups.get(slotIndex));
                MMDDancePopupView.bindSpinner(popupView, secondarySpinner,
                        PmxSorter.sortWithPriority(names, view.vmdFiles),
                        view.groups.get(slotIndex).vmdPath);
                MMDDancePopupView.bindSpinner(popupView, tertiarySpinner,
                        PmxSorter.sortWithPriority(names, view.cameraVmdFiles),
                        view.groups.get(slotIndex).cameraVmdPath);
                MMDDancePopupView.bindSpinner(popupView, quaternarySpinner,
                        PmxSorter.sortWithPriority(names, view.facialVmdFiles),
                        view.groups.get(slotIndex).facialVmdPath);
            }
        }
        @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
}
