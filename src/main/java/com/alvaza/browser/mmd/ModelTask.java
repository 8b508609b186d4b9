/*
 * Carries one of two deferred operations, selected by which constructor built the task. The first
 * removes the model at an engine index and resyncs loadedExtras and savedTransforms. The second
 * continues startMediaWhenSceneReady with a stored audio path. The index field is shared between
 * the two: an engine index for removal, and the previous step value for the advance.
 */
package com.alvaza.browser.mmd;

import android.util.Log;


/**
 * 模型任务，按 kind 分派：
 * 移除附属模型（按引擎索引，并同步附属列表与变换），或以下一个索引继续 startMediaWhenReady。
 */
public final class ModelTask implements Runnable {
        private static final String TAG = "MMDModel";

        public final int kind;
        public final MmdModelLoader model;
        public final int index;
        public final Object payload;

        static final int KIND_REMOVE_EXTRA = 0;
        static final int KIND_ADVANCE_EXTRA = 1;

        public ModelTask(int index, MmdModelLoader model, Runnable callback) {
            this.kind = KIND_REMOVE_EXTRA;
            this.model = model;
            this.index = index;
            this.payload = callback;
        }

        public ModelTask(MmdModelLoader model, String audioPath, int nextFlag) {
            this.kind = KIND_ADVANCE_EXTRA;
            this.model = model;
            this.payload = audioPath;
            this.index = nextFlag;
        }

        @Override
        public void run() {
            switch (kind) {
                case KIND_REMOVE_EXTRA: {
                    final MmdModelLoader model = this.model;
                    int index = this.index;
                    Runnable callback = (Runnable) this.payload;
                    // A null model list counts as size 0, so the request then only logs the
                    // out-of-range warning and never runs the callback.
                    int size = model.engine.getMiku() == null ? 0 : model.engine.getMiku().size();
                    if (index < size) {
                        model.engine.removeMikuAt(index);
                        // 引擎索引 0 为主模型，附属列表从索引 1 开始
                        int fi = index - 1;
                        // For example, engine index 2 removes loadedExtras[1]. Index 0 gives fi =
                        // -1, so the main model goes without the extras list changing.
                        if (fi >= 0 && fi < model.loadedExtras.size()) {
                            model.loadedExtras.remove(fi);
                        }

                        // Transforms are recaptured after the removal so savedTransforms lines up
                        // with the remaining models. The callback runs only when a removal
                        // happened.
                        model.savedTransforms = model.captureTransforms();

                        Log.i(TAG, "removeExtraModel: idx=" + index + " remain=" + model.savedTransforms.length);
                        if (callback != null) callback.run();
                    } else {
                        Log.w(TAG, "removeExtraModel: index out of range " + index + "/" + size);
                    }
                    break;
                }
                default: {
                    final MmdModelLoader model = this.model;
                    String audioPath = (String) this.payload;
                    // The stored value is passed on plus one: a task built with nextFlag 0 calls
                    // startMediaWhenSceneReady(1, audioPath).
                    model.startMediaWhenSceneReady(this.index + 1, audioPath);
                    break;
                }
            }
        }
}
