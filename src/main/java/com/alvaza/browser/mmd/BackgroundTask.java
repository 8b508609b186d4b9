/*
 * Runs one of two small jobs chosen by an integer kind. The caller must pair each kind with the
 * matching target type, because run casts target without checking it.
 */
package com.alvaza.browser.mmd;

import java.io.File;
import java.util.concurrent.ExecutorService;

/** 按 kind 分派的任务：0 删除动作弹窗中的全部文件，其余通知模型加载器就绪状态。 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup popup = (com.alvaza.browser.mmd.MMDDancePopupView.MotionManagerPopup) this.target;
                // Gathers the file of each entry in list order so that one deleteFiles call
                // removes them all; an empty list passes an empty array.
                File[] fileArr = new File[popup.entries.size()];
                for (int i = 0; i < popup.entries.size(); i++) {
                    fileArr[i] = ((com.alvaza.browser.mmd.MmdManager.MotionEntry) popup.entries.get(i)).file;
                }
                popup.deleteFiles(fileArr);
                return;
            // Every kind other than 0 goes here and reports the loader with false.
            default:
                ExecutorService executor = MmdModelLoader.BUILD_EXECUTOR;
                ((com.alvaza.browser.mmd.MmdModelLoader) this.target).notifyReady(false);
                return;
        }
    }
}
