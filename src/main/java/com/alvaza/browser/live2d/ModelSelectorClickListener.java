/*
 * Dispatches clicks from the model selector. Modes 0 to 3 call one of four activity handlers, and
 * any other mode calls the selector popup's add-button handler.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ModelSelectorClickListener implements View.OnClickListener {
    /**
     * Held as Object because its type depends on the mode: a Live2dMainActivity for modes 0 to 3
     * and a Live2dModelSelectorPopupView otherwise.
     */
    public final Object target;
    public final int mode;

    public ModelSelectorClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Live2dMainActivity.onSelectorClick0((Live2dMainActivity) this.target, view);
                return;
            case 1:
                Live2dMainActivity.onSelectorClick1((Live2dMainActivity) this.target, view);
                return;
            case 2:
                Live2dMainActivity.onSelectorClick2((Live2dMainActivity) this.target, view);
                return;
            case 3:
                Live2dMainActivity.onSelectorClick3((Live2dMainActivity) this.target, view);
                return;
            default:
                Live2dModelSelectorPopupView.onAddButtonClick((Live2dModelSelectorPopupView) this.target, view);
                return;
        }
    }
}
