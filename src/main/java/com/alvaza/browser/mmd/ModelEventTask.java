/*
 * Runs one MmdModelLoader callback chosen by kind: restoring transforms, showing the
 * too-many-models toast, or finishing the dance.
 */
package com.alvaza.browser.mmd;

import android.widget.Toast;

import com.dahai.browser.R;

/**
 * MMD 模型相关的回调任务，按 kind 分派。
 */
public final class ModelEventTask implements Runnable {
        static final int KIND_RESTORE_TRANSFORMS = 0;
        static final int KIND_TOO_MANY_MODELS = 1;
        static final int KIND_ON_DANCE_COMPLETE = 2;

        public final int kind;
        public final MmdModelLoader model;

        public ModelEventTask(MmdModelLoader model, int kind) {
            this.kind = kind;
            this.model = model;
        }

        @Override
        public void run() {
            switch (kind) {
                case KIND_RESTORE_TRANSFORMS:
                    model.restoreTransforms();
                    break;
                case KIND_TOO_MANY_MODELS:
                    Toast.makeText(model.context, R.string.mmd_too_many_models, Toast.LENGTH_LONG).show();
                    break;
                // The default branch covers KIND_ON_DANCE_COMPLETE and any other kind value, so an
                // unrecognised kind still calls onDanceComplete.
                default:
                    model.onDanceComplete();
                    break;
            }
        }
    }
