package com.alvaza.browser.live2d;

import tasks.BackgroundTaskRunner;

import com.alvaza.browser.common.popup.core.BasePopupView;

import java.util.List;

import callbacks.PopupStateListener;

class Live2dMainActivity$8 extends PopupStateListener {
    public final Live2dMainActivity mainActivity;
    public final List items;
    public final String modelDirNameBeforePopup;
    public final Live2dModelSelectorPopupView popup;
    public final String[] pendingSelectedDirName;

    public Live2dMainActivity$8(Live2dMainActivity mainActivity, List items, String modelDirNameBeforePopup, Live2dModelSelectorPopupView popup, String[] pendingSelectedDirName) {
        this.mainActivity = mainActivity;
        this.items = items;
        this.modelDirNameBeforePopup = modelDirNameBeforePopup;
        this.popup = popup;
        this.pendingSelectedDirName = pendingSelectedDirName;
    }

    @Override
    public void onShow(BasePopupView popupView) {
        // 延迟 200ms 后再为菜单生成缺失的缩略图
        BackgroundTaskRunner.postDelayed(() -> mainActivity.generateMissingThumbnailsForPopup(items, modelDirNameBeforePopup, popup), 200L);
    }

    @Override
    public void beforeDismiss(BasePopupView popupView) {
        // dismiss 开始时就让缩略图生成任务中止
        mainActivity.thumbnailGenerationSeq++;
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        // 菜单关闭，缩略图生成任务中止
        mainActivity.thumbnailGenerationSeq++;

        // The pending selection is read and cleared, so it is applied only once.
        final String selectedDirName = pendingSelectedDirName[0];
        pendingSelectedDirName[0] = null;
        if (selectedDirName != null && !selectedDirName.isEmpty()) {
            BackgroundTaskRunner.post(() -> mainActivity.switchToModelDirName(selectedDirName));
        } else if (modelDirNameBeforePopup != null && !modelDirNameBeforePopup.isEmpty()) {
            BackgroundTaskRunner.post(() -> mainActivity.switchToModelDirName(modelDirNameBeforePopup));
        }
    }
}
