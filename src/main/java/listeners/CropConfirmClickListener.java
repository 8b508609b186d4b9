package listeners;

import android.view.View;

import androidx.activity.g_2;

import com.alvaza.browser.crop.CropActivity;

/**
 * Fixed-shape mode: crops at the requested output size into the output Uri (g_2 case 16).
 */
public final class CropConfirmClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public CropConfirmClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new g_2(16, activity).run();
    }
}
