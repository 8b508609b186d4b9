/*
 * Sends a view click to one of two actions, chosen by the kind fixed at construction. Kind 0
 * passes the activity target, the position and the clicked view to Live2dMainActivity. Every other
 * kind opens a confirmation dialog for the MMD dance popup, and that dialog's confirm listener
 * carries the same position.
 */
package com.alvaza.browser.live2d;

import android.content.Context;
import android.view.View;

import com.alvaza.browser.common.popup.impl.ConfirmPopupView;
import com.alvaza.browser.mmd.MMDDancePopupView;
import com.dahai.browser.R;

import listeners.ConfirmActionListener;
import app.popup.PopupInfo;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Only 0 is tested in onClick, so every other value, not just one, takes the dialog branch.
     */
    public final int kind;
    public final Object target;
    public final int position;

    public ActionClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                // target must be a Live2dMainActivity here, or the cast throws ClassCastException
                // at click time.
                Live2dMainActivity.handleActionClick((Live2dMainActivity) target, position, it);
                break;
            default:
                {
                    // 删除分组前弹出确认框
                    MMDDancePopupView popupView = (MMDDancePopupView) target;
                    // Any non-zero kind reaches this branch, so target must then be an
                    // MMDDancePopupView.
                    Context context = popupView.getContext();
                    PopupInfo popupInfo = new PopupInfo();
                    popupInfo.isDestroyOnDismiss = true;
                    // Set to boxed FALSE, so a tap outside the dialog does not close it.
                    popupInfo.dismissOnTouchOutside = Boolean.FALSE;
                    String message = popupView.getContext().getString(R.string.mmd_delete_group_confirm);
                    // Kind 4 and the clicked position are handed on, so the confirm action knows
                    // which entry it applies to.
                    ConfirmActionListener confirmListener = new ConfirmActionListener(position, 4, popupView);
                    ConfirmPopupView confirmView = new ConfirmPopupView(context, 0);
                    confirmView.setTitleContent("", message, null);
                    confirmView.cancelText = null;
                    confirmView.confirmText = null;
                    confirmView.cancelListener = null;
                    confirmView.confirmListener = confirmListener;
                    confirmView.hideCancel = false;
                    confirmView.popupInfo = popupInfo;
                    confirmView.show();
                    break;
                }
        }
    }
}
