package com.alvaza.browser.live2d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class Live2dMainActivity$7 implements Live2dModelSelectorPopupView.OnModelManageListener {
    public final Live2dMainActivity mainActivity;
    public final Live2dModelSelectorPopupView popup;

    public Live2dMainActivity$7(Live2dMainActivity mainActivity, Live2dModelSelectorPopupView popup) {
        this.mainActivity = mainActivity;
        this.popup = popup;
    }

    @Override
    public void onDeleteConfirmed(Live2dModelSelectorPopupView.ModelItem item) {
        mainActivity.deleteModelDirName(item.dirName);
    }

    @Override
    public void onBatchDeleteConfirmed(List<Live2dModelSelectorPopupView.ModelItem> items) {
        ArrayList<String> dirNames = new ArrayList<>();
        for (Live2dModelSelectorPopupView.ModelItem item : items) {
            // Null items and null or empty dir names are dropped, so the delete call only receives
            // usable names.
            if (item != null && item.dirName != null && !item.dirName.isEmpty()) {
                dirNames.add(item.dirName);
            }
        }
        mainActivity.deleteModelDirNames(dirNames);
    }

    @Override
    public void onExportRequested(Live2dModelSelectorPopupView.ModelItem item) {
        mainActivity.exportModelDirNameAsZip(null, item.dirName);
    }

    @Override
    public void onRefreshRequested(Live2dModelSelectorPopupView.ModelItem item) {
        final String dirName = item.dirName;
        if (dirName == null || dirName.isEmpty()) {
            return;
        }

        // The old thumbnail is deleted first so the IfMissing capture below sees it as missing and
        // takes a new one.
        File thumb = LAppLive2DManager.getModelThumbnailFile(dirName);
        if (thumb.exists()) {
            //noinspection ResultOfMethodCallIgnored
            thumb.delete();
        }

        final int refreshTargetType = mainActivity.resolveModelTypeForDirName(dirName);
        // A dir name the Live2D manager can find by index is handled as type 3, whatever type was
        // resolved for it.
        final int refreshTargetType2 = refreshTargetType != 3
            && mainActivity.getLive2DManager().getModelIndexByDirName(dirName) >= 0
            ? 3
            : refreshTargetType;
        // Type 2: switch to that model, capture after the delay, then switch back if a different,
        // non-empty model was current before.
        if (refreshTargetType2 == 2) {
            final String currentDirName = mainActivity.getCurrentModelDirName();
            mainActivity.switchToModel2DirName(dirName, null, false);
            long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
            mainActivity.scheduleCaptureThumbnailIfMissing(dirName, () -> {
                if (popup != null && popup.isShow()) {
                    popup.notifyThumbnailFileUpdated(dirName);
                }
                // 截图完成后切回刷新前的模型
                if (currentDirName != null && !currentDirName.isEmpty() && !currentDirName.equals(dirName)) {
                    mainActivity.switchToModelDirName(currentDirName);
                }
            }, captureDelayMs);
            return;
        }
        // Other types are not captured here. The popup is only notified, after the thumbnail was
        // deleted above.
        if (refreshTargetType2 != 3) {
            if (popup != null && popup.isShow()) {
                popup.notifyThumbnailFileUpdated(dirName);
            }
            return;
        }

        // The type and model are saved before setActiveModelType(3) overwrites them, so the
        // callback can restore them.
        final int prevType = mainActivity.activeModelType;
        final String prevModelDirName = mainActivity.getCurrentModelDirName();
        // Without a GL surface nothing can be rendered, so no capture is scheduled and the popup
        // is just notified.
        if (mainActivity.glSurfaceView == null) {
            if (popup != null && popup.isShow()) {
                popup.notifyThumbnailFileUpdated(dirName);
            }
            return;
        }

        mainActivity.setActiveModelType(3);
        // The scene change runs on the GL thread. The UI update is posted through the view rather
        // than run inline.
        mainActivity.glSurfaceView.queueEvent(() -> {
            int index = mainActivity.getLive2DManager().getModelIndexByDirName(dirName);
            if (index >= 0) {
                mainActivity.getLive2DManager().changeScene(index);
                mainActivity.restoreAndSyncFromGlThread(dirName);
            }
        });
        mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
        long captureDelayMs = mainActivity.nextRefreshCaptureDelayMs(dirName);
        mainActivity.scheduleCaptureThumbnailIfMissing(dirName, () -> {
            if (popup != null && popup.isShow()) {
                popup.notifyThumbnailFileUpdated(dirName);
            }
            // The surface may be gone by the time the capture finishes. In that case nothing is
            // restored.
            if (mainActivity.glSurfaceView == null) {
                return;
            }
            if (prevType == 2) {
                // 刷新前是 2D 模型：恢复 2D 显示及相关 UI
                mainActivity.setActiveModelType(2);
                mainActivity.updateModelInfoUi(true);
                if (prevModelDirName != null && !prevModelDirName.isEmpty()) {
                    mainActivity.refreshClothesButtonForDirName(prevModelDirName, true);
                }
                if (mainActivity.canvasBorderView != null) {
                    mainActivity.canvasBorderView.invalidate();
                }
                mainActivity.queueApplyCanvasTransformOnActiveSurface();
                return;
            }
            // Only a different, non-empty previous model is switched back to, again on the GL
            // thread.
            if (prevModelDirName != null && !prevModelDirName.isEmpty() && !prevModelDirName.equals(dirName)) {
                mainActivity.glSurfaceView.queueEvent(() -> {
                    int oldIndex = mainActivity.getLive2DManager().getModelIndexByDirName(prevModelDirName);
                    if (oldIndex >= 0) {
                        mainActivity.getLive2DManager().changeScene(oldIndex);
                        mainActivity.restoreAndSyncFromGlThread(prevModelDirName);
                    }
                });
                mainActivity.glSurfaceView.post(() -> mainActivity.updateModelInfoUi(true));
            }
        }, captureDelayMs);
    }

    @Override
    public void onPinnedChanged(Set<String> pinnedDirNames) {
        LAppDelegate.savePinnedModelSetToPrefs(pinnedDirNames);
    }

    @Override
    public void onOrderChanged(List<Live2dModelSelectorPopupView.ModelItem> orderedItems) {
        ArrayList<String> dirNames = new ArrayList<>();
        for (Live2dModelSelectorPopupView.ModelItem item : orderedItems) {
            dirNames.add(item.dirName);
        }
        LAppDelegate.saveModelOrderToPrefs(dirNames);
        mainActivity.invalidateQuickSwitchModelOrderCache();
    }
}
