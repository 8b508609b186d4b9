/*
 * Click handler for one motion entry's delete button. It does not delete right away: it opens the
 * popup's confirmation, and only confirming runs the deletion.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import com.dahai.browser.R;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup popup;
    public final com.alvaza.browser.mmd.MmdManager.MotionEntry entry;

    public DeleteConfirmListener(com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup popup, com.alvaza.browser.mmd.MmdManager.MotionEntry motionEntry) {
        this.popup = popup;
        this.entry = motionEntry;
    }

    @Override
    public final void onClick(View view) {
        com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup popup = this.popup;
        com.alvaza.browser.mmd.MmdManager.MotionEntry motionEntry = this.entry;
        // The entry's name is formatted into the confirm text, and the task given is MMDTask kind
        // 0, which deletes just this entry's file.
        popup.showConfirm(popup.getContext().getString(R.string.mmd_delete_file_confirm, motionEntry.name), new com.alvaza.browser.mmd.MMDTask(popup, 0, motionEntry));
    }
}
