/*
 * Starts text recognition from the crop screen. After the loaded-image check, it crops with an
 * OcrController's FontLoadTarget as the crop callback.
 */
package listeners;

import android.view.View;

import app.files.ToastUtils;
import app.ocr.OcrController;

import com.alvaza.browser.crop.CropActivity;
import com.dahai.browser.R;

/**
 * Recognises the text in the crop; the button spins until the result is shown.
 */
public final class OcrClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public OcrClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hasInitialized) {
            ToastUtils.showThrottledToast(activity.getString(R.string.select_pic_tip));
            return;
        }
        // The button is disabled and spun while recognition runs, so repeated taps cannot stack up
        // crops.
        activity.ocrButton.setEnabled(false);
        activity.ocrButton.startAnimation(CropActivity.rotateAnimationSet);
        activity.cropView.startCrop(0, 0, new OcrController(activity).new FontLoadTarget(), true);
    }
}
