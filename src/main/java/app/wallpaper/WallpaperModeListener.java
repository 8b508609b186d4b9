/*
 * Stores the chosen mode in the activity's state and then refreshes section visibility, so
 * visibility always follows the new mode.
 */
package app.wallpaper;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

/** Mode radio-group listener for {@link WallpaperSettingsActivity}: 0 when {@code button} is checked, else 1. */
public final class WallpaperModeListener implements RadioGroup.OnCheckedChangeListener {
    public final WallpaperSettingsActivity activity;
    public final RadioButton button;

    public WallpaperModeListener(WallpaperSettingsActivity activity, RadioButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public final void onCheckedChanged(RadioGroup group, int id) {
        // Any other checked id maps to 1, including -1 when the group is cleared; for example,
        // checking the second button stores mode 1.
        activity.state.mode = id == button.getId() ? 0 : 1;
        activity.updateSectionVisibility();
    }
}
