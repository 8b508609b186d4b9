/*
 * On a long press, resets the custom wallpaper activity's image transform. It returns true so the
 * long press counts as handled and Android does not also deliver a click.
 */
package app.wallpaper;

import android.view.View;

import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

public final class WallpaperLongClickListener implements View.OnLongClickListener {

    public final CustomWallpaperActivity activity;

    public WallpaperLongClickListener(CustomWallpaperActivity customWallpaperActivity) {
        this.activity = customWallpaperActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        CustomWallpaperActivity customWallpaperActivity = this.activity;
        int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
        customWallpaperActivity.resetTransform();
        return true;
    }
}
