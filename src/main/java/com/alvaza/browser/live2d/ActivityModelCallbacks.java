package com.alvaza.browser.live2d;

import com.alvaza.mmd.CoreLogic;

import java.io.File;

/**
 * Adapts three listener interfaces onto static activity methods, so one object can be registered
 * for model import, selection arrows and watermark changes.
 */
public final class ActivityModelCallbacks implements LAppLive2DManager.OnWatermarkStateChangedListener, CoreLogic.SelectionArrowListener, ModelZipImporter.Live2dModelBuilder {
    public final Live2dMainActivity activity;

    public ActivityModelCallbacks(Live2dMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ModelZipImporter.ImportedModel build(File file, String str, int i, String str2) {
        return Live2dMainActivity.buildImportedModel(this.activity, file, str, i, str2);
    }

    @Override
    public final void onArrow(float x, float y, boolean z) {
        Live2dMainActivity.handleSelectionArrow(this.activity, x, y, z);
    }

    @Override
    public final void onWatermarkStateChanged(String str) {
        Live2dMainActivity.handleWatermarkStateChanged(this.activity, str);
    }
}
