/*
 * Saves a switch's state as the enableZoom flag in the same preferences that
 * CropSettingsActivity.engineStore uses for engines.
 */
package app.crop;

import android.widget.CompoundButton;

import com.alvaza.browser.crop.settings.CropSettingsActivity;

public final class ZoomSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        CropSettingsActivity.engineStore.prefs.edit().putBoolean("enableZoom", isChecked).apply();
    }
}
