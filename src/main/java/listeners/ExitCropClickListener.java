/*
 * Click handler that closes the crop screen by finishing the CropActivity it was built with.
 */
package listeners;

import android.view.View;

import com.alvaza.browser.crop.CropActivity;

public final class ExitCropClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public ExitCropClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
