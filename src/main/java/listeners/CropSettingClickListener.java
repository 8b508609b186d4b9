/*
 * Click handler that opens the crop settings screen. The CropActivity given at construction serves
 * both as the Intent's context and as the activity that starts it.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.alvaza.browser.crop.CropActivity;
import com.alvaza.browser.crop.settings.CropSettingsActivity;

public final class CropSettingClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public CropSettingClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CropSettingsActivity.class));
    }
}
