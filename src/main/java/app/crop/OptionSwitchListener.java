/*
 * One switch listener serves two options, chosen by kind. Kind 0 saves the switch state as
 * enableRotate in the engine store's preferences, and every other kind passes the change to
 * Live2dCarouselPopupView.onDoubleTapChanged.
 */
package app.crop;

import android.widget.CompoundButton;

import com.alvaza.browser.crop.settings.CropSettingsActivity;
import com.alvaza.browser.live2d.Live2dCarouselPopupView;

public final class OptionSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final int kind;

    public OptionSwitchListener(int kind)
    {
        this.kind = kind;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (this.kind)
        {
        default:
            Live2dCarouselPopupView.onDoubleTapChanged(buttonView, isChecked);
            return;
        case 0:
            CropSettingsActivity.engineStore.prefs.edit().putBoolean("enableRotate", isChecked).apply();
        }
    }
}
