/*
 * Builds its menu in the constructor and wires the rows in onCreate. The two rotate rows run their
 * Runnable and then dismiss the popup. The two flip rows get PopupClickListener and ClickAction
 * objects, with codes 0 and 3, that are handed the popup itself.
 */
package com.alvaza.browser.common.popup;

import android.content.Context;

import com.alvaza.browser.common.popup.core.AttachPopupView;
import com.dahai.browser.R;

import app.popup.style.PopupClickListener;
import app.search2.ClickAction;

/**
 * Small menu of four image actions (mirror horizontally, mirror vertically, rotate left, rotate
 * right) attached to a view; a tap runs its action and closes the menu.
 */
public class CustomAttachPopup extends AttachPopupView {
    public final Runnable action;
    public final Runnable confirmAction;
    public final Runnable rotateLeftAction;
    public final Runnable rotateRightAction;

    public CustomAttachPopup(Context context, Runnable action, Runnable confirmAction, Runnable rotateLeftAction, Runnable rotateRightAction) {
        super(context);
        this.action = action;
        this.confirmAction = confirmAction;
        this.rotateLeftAction = rotateLeftAction;
        this.rotateRightAction = rotateRightAction;
        // The Runnables are stored before inflating, and the layout is inflated here so its rows
        // exist when onCreate looks them up.
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_custom_attach;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_flip_horizontal).setOnClickListener(new PopupClickListener(0, this));
        findViewById(R.id.tv_flip_vertical).setOnClickListener(new ClickAction(3, this));
        findViewById(R.id.tv_rotate_left).setOnClickListener(v -> {
            // The action runs before dismiss starts the closing animation.
            rotateLeftAction.run();
            dismiss();
        });
        findViewById(R.id.tv_rotate_right).setOnClickListener(v -> {
            rotateRightAction.run();
            dismiss();
        });
    }
}
