/*
 * Writes the checked model-type index into the activity's state and then asks the activity to
 * update the model name.
 */
package app.wallpaper;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

/** Model-type radio-group listener for {@link WallpaperSettingsActivity}; reads the index from the button's tag. */
public final class WallpaperTabListener implements RadioGroup.OnCheckedChangeListener {
    public final WallpaperSettingsActivity activity;

    public WallpaperTabListener(WallpaperSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public final void onCheckedChanged(RadioGroup group, int id) {
        // Stays 2 when neither lookup finds an Integer tag.
        int up_index = 2;
        RadioButton button = activity.findViewById(id);
        // findViewById searches the whole activity. When it finds no button, or one without an
        // Integer tag, the direct children of modelTypeGroup are scanned for the same id with an
        // Integer tag, stopping at the first match.
        if (button == null || !(button.getTag() instanceof Integer)) {
            for (int i = 0; i < activity.modelTypeGroup.getChildCount(); i++) {
                View v = activity.modelTypeGroup.getChildAt(i);
                if (v.getId() == id && (v.getTag() instanceof Integer)) {
                    up_index = ((Integer) v.getTag()).intValue();
                    break;
                }
            }
        } else {
            up_index = ((Integer) button.getTag()).intValue();
        }
        activity.state.singleType = up_index;
        activity.updateModelName();
    }
}
