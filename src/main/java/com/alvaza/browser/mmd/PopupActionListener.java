/*
 * Runs one of three click actions picked by kind: 0 dismisses an idle multi-select popup, 1 asks
 * the motion manager popup to confirm clearing all, any other value appends a dance group and
 * rebuilds the list.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;
import app.files.DanceGroupStore;

public final class PopupActionListener implements View.OnClickListener {
    public final int kind;
    public final CenterPopupView popup;

    public PopupActionListener(CenterPopupView popupView, int kind) {
        this.kind = kind;
        this.popup = popupView;
    }

    @Override
    public final void onClick(View view) {
        int action = kind;
        if (action == 0) {
            ((MMDDancePopupView.IdleMultiSelectPopup) popup).dismiss();
        } else if (action == 1) {
            MMDDancePopupView.MotionManagerPopup managerPopup = (MMDDancePopupView.MotionManagerPopup) popup;
            // BackgroundTask kind 0 is handed over as the confirm action.
            managerPopup.showConfirm(managerPopup.getContext().getString(R.string.mmd_clear_all_confirm), new BackgroundTask(0, managerPopup));
        } else {
            MMDDancePopupView dancePopup = (MMDDancePopupView) popup;
            // Named from its 1-based position: with two groups it becomes number 3; its other two
            // fields start empty.
            dancePopup.groups.add(new DanceGroupStore.DanceItem(dancePopup.getContext().getString(R.string.mmd_dance_group, Integer.valueOf(dancePopup.groups.size() + 1)), "", ""));
            dancePopup.rebuildGroups();
        }
    }
}
