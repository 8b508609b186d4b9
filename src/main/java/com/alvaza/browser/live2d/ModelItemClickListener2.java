/*
 * Routes a click according to which constructor built the listener. The adapter form (mode 0)
 * calls the selector adapter's onItemClick with the ModelItem and its index. The activity form
 * (mode 1) calls onItemTextClick with the index and a string. Both handlers also receive the
 * clicked View.
 */
package com.alvaza.browser.live2d;

import android.view.View;

public final class ModelItemClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int index;
    public final Object data;

    public ModelItemClickListener2(int index, Live2dMainActivity target, String data) {
        this.mode = 1;
        this.target = target;
        this.index = index;
        this.data = data;
    }

    public ModelItemClickListener2(Live2dModelSelectorPopupView.Adapter target, Live2dModelSelectorPopupView.ModelItem data, int index) {
        this.mode = 0;
        this.target = target;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Live2dModelSelectorPopupView.Adapter.onItemClick((Live2dModelSelectorPopupView.Adapter) target, (Live2dModelSelectorPopupView.ModelItem) data, index, view);
                break;
            default:
                Live2dMainActivity.onItemTextClick((Live2dMainActivity) target, index, (String) data, view);
                break;
        }
    }
}
