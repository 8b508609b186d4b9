/*
 * Centered popup with a title, a message and cancel and confirm buttons. Callers set title,
 * content and the two listeners before the view is created. onCreate binds the views from the
 * popup layout and copies in any non-null text. Either button runs its listener, if one is set,
 * and then dismisses the popup.
 */
package com.alvaza.browser.launcher3;

import android.view.View;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;

public class RateFiveStarPopupView extends CenterPopupView implements View.OnClickListener {
    public TextView titleView, contentView;
    public TextView cancelButton, confirmButton;
    public CharSequence title, content;
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;

    public RateFiveStarPopupView(Launcher launcher) {
        super(launcher);
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_rate_five_star;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A null value keeps the layout's own text; since nothing else copies these values into
        // the views, setting them after onCreate changes nothing on screen.
        if (title != null) {
            titleView.setText(title);
        }
        if (content != null) {
            contentView.setText(content);
        }
    }

    /**
     * Clicks from any other view are ignored, and the popup is dismissed even when no listener is
     * set.
     */
    @Override
    public final void onClick(View v) {
        if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        }
    }
}
