/*
 * Adapts one activity to three callback interfaces at once: building imported models, updating the
 * selection arrow and reporting watermark state changes. Each method forwards its arguments, with
 * the activity added in front, to a static handler on Live2dMainActivity. build returns that
 * handler's ImportedModel as it is.
 */
package com.alvaza.browser.live2d;

import com.alvaza.mmd.CoreLogic;

import java.io.File;

public final class ActivityModelCallbacks implements LAppLive2DManager.OnWatermarkStateChangedListener, CoreLogic.SelectionArrowListener, ModelZipImporter.Live2dModelBuilder {
    public final Live2dMainActivity activity;

    public ActivityModelCallbacks(Live2dMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ModelZipImporter.ImportedModel build(File modelDir, String topDir, int sourceType, String sourceUrl) {
        return Live2dMainActivity.buildImportedModel(this.activity, modelDir, topDir, sourceType, sourceUrl);
    }

    @Override
    public final void onArrow(float x, float y, boolean visible) {
        Live2dMainActivity.handleSelectionArrow(this.activity, x, y, visible);
    }

    @Override
    public final void onWatermarkStateChanged(String dirName) {
        Live2dMainActivity.handleWatermarkStateChanged(this.activity, dirName);
    }
}
