package com.alvaza.browser.common.popup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.dahai.browser.R;

import app.popup.anim.CancelListener;
import app.popup.anim.ConfirmListener;

/**
 * Centred dialog with a title, a message, an optional input field (shown when a hint is given)
 * and cancel / confirm buttons. A caller's layout (bindLayoutId) may replace the default one; it
 * uses the same ids, and any of them may be missing. Cancel runs cancelListener and dismisses;
 * confirm runs confirmListener and dismisses when popupInfo.autoOpenSoftInput (auto-dismiss) is
 * set.
 */
public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {
    public String title;
    public String content;
    public String hint;
    /** Button texts; null keeps the layout's own. */
    public String cancelText;
    public String confirmText;
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;
    public boolean hideCancel;

    public ConfirmPopupView(Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout.popup_center_impl_confirm;
    }

    /** Sets and shows the texts at once; a non-null hint shows the input field with it. */
    public void setTitleContent(String title, String content, String hint) {
        this.title = title;
        this.content = content;
        this.hint = hint;
        setText(findViewById(R.id.tv_title), title);
        setText(findViewById(R.id.tv_content), content);
        EditText input = getInputEditText();
        if (input != null && hint != null) {
            input.setVisibility(View.VISIBLE);
            input.setHint(hint);
        }
    }

    static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public TextView getConfirmTextView() {
        return findViewById(R.id.tv_confirm);
    }

    public EditText getInputEditText() {
        return findViewById(R.id.et_input);
    }

    /** The input's text, or "" without an input field. */
    public String getInputText() {
        EditText input = getInputEditText();
        return input == null ? "" : input.getText().toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView cancel = findViewById(R.id.tv_cancel);
        TextView confirm = getConfirmTextView();
        if (cancel != null) {
            cancel.setOnClickListener(this);
            if (cancelText != null) {
                cancel.setText(cancelText);
            }
            cancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
            View divider = findViewById(R.id.xpopup_divider);
            if (divider != null) {
                divider.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
            }
        }
        if (confirm != null) {
            confirm.setOnClickListener(this);
            if (confirmText != null) {
                confirm.setText(confirmText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)) {
                dismiss();
            }
        }
    }
}
