/*
 * Turns a click on a screen row's button into a request to choose a model for that screen. It maps
 * the spinner's position to a model type and calls savePendingAndOpenLive2d with the screen index
 * captured at construction.
 */
package app.wallpaper;

import android.view.View;
import android.widget.Spinner;

import com.alvaza.browser.wallpaper.WallpaperSettingsActivity;

public final class SpinnerItemClickListener implements View.OnClickListener {

    public final WallpaperSettingsActivity activity;

    public final Spinner spinner;

    public final int screenIndex;

    public SpinnerItemClickListener(WallpaperSettingsActivity wallpaperSettingsActivity, Spinner spinner, int i) {
        this.activity = wallpaperSettingsActivity;
        this.spinner = spinner;
        this.screenIndex = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WallpaperSettingsActivity wallpaperSettingsActivity = this.activity;
        Spinner spinner = this.spinner;
        int i = this.screenIndex;
        int selectedItemPosition = spinner.getSelectedItemPosition();
        // Positions 0, 1 and 2 map to model types 2, 3 and 10; any other position, including -1
        // (Spinner.INVALID_POSITION) when nothing is selected, maps to 0.
        wallpaperSettingsActivity.savePendingAndOpenLive2d(selectedItemPosition != 0 ? selectedItemPosition != 1 ? selectedItemPosition != 2 ? 0 : 10 : 3 : 2, i);
    }
}
