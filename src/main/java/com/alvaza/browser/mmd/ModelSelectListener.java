/*
 * Click handler bound to one row of the model picker. It keeps the row's index and entry, so the
 * click can report them to the host without a lookup.
 */
package com.alvaza.browser.mmd;

import android.view.View;

import com.alvaza.browser.live2d.Live2dMainActivity;

/** 模型选中：把所选模型交给宿主 Activity，然后关闭弹窗 */
public final class ModelSelectListener implements View.OnClickListener {
    public final MMDModelPickerPopupView popupView;
    public final int modelIndex;
    public final com.alvaza.browser.mmd.MmdManager.ModelEntry entry;

    public ModelSelectListener(MMDModelPickerPopupView popupView, int index, com.alvaza.browser.mmd.MmdManager.ModelEntry modelEntry) {
        this.popupView = popupView;
        this.modelIndex = index;
        this.entry = modelEntry;
    }

    @Override
    public final void onClick(View view) {
        MMDModelPickerPopupView showMMDModelPicker = this.popupView;
        int index = this.modelIndex;
        com.alvaza.browser.mmd.MmdManager.ModelEntry modelEntry = this.entry;
        MMDModelPickerPopupView.PickerListener pickerListener = showMMDModelPicker.listener;
        // Without a listener the choice is dropped but the popup still closes. The listener is
        // cast to ActivityCallbacks to reach its activity, so the row assumes that listener type.
        if (pickerListener != null) {
            Live2dMainActivity.onModelPicked(((com.alvaza.browser.live2d.ActivityCallbacks) pickerListener).activity, index, modelEntry);
        }
        showMMDModelPicker.dismiss();
    }
}
