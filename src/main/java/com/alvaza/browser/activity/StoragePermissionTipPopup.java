/*
 * A centred popup asking the user about storage permission. The constructor calls addInnerContent,
 * and onCreate looks up the title, content and two button views from the layout. It sets their
 * strings and makes this popup their click handler. onClick calls the optional cancel or confirm
 * listener for the tapped button and then dismisses the popup. Callers assign the listener fields
 * before the user taps.
 */
package com.alvaza.browser.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;

public class StoragePermissionTipPopup extends CenterPopupView implements View.OnClickListener {
    /**
     * May stay null; onClick then only dismisses.
     */
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;
    public TextView titleView;
    public TextView contentView;
    public TextView denyButton;
    public TextView agreeButton;
    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, because this one listener serves both; clicks from any
        // other view are ignored and do not dismiss.
        if (v == denyButton) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == agreeButton) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        }
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        denyButton = findViewById(R.id.tv_deny);
        agreeButton = findViewById(R.id.tv_agree);
        // Listeners are set only after all four views are found, so onClick never compares against
        // unset fields.
        denyButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        titleView.setText(R.string.storage_perm_tip_title);
        contentView.setText(R.string.storage_perm_tip_content);
        denyButton.setText(R.string.storage_perm_deny);
        agreeButton.setText(R.string.storage_perm_agree);
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.popup_storage_permission_tip;
    }
    public StoragePermissionTipPopup(Context context) {
        super(context);
        addInnerContent();
    }
}
