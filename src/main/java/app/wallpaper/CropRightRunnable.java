/*
 * Runs one of two crop actions on the custom wallpaper activity, picked by the action code. Action
 * 0 centers the crop image and, with gravity drift on, resets the zoom scale to 1 and restarts the
 * drift. Any other value rotates the image by +90 degrees about the crop rectangle's center, the
 * counterpart of CropLeftRunnable.
 */
package app.wallpaper;

import com.alvaza.browser.crop.view.GestureCropImageView;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

public final class CropRightRunnable implements Runnable {

    public final int action;

    public final CustomWallpaperActivity activity;

    public CropRightRunnable(CustomWallpaperActivity customWallpaperActivity, int i) {
        this.action = i;
        this.activity = customWallpaperActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                CustomWallpaperActivity customWallpaperActivity = this.activity;
                int defaultFlag = CustomWallpaperActivity.DEFAULT_FLAG;
                customWallpaperActivity.centerCropImage();
                // zoomScale is reset to 1.0 only when drift is on and a crop view exists.
                if (customWallpaperActivity.gravityDriftEnabled && customWallpaperActivity.cropView != null) {
                    customWallpaperActivity.zoomScale = 1.0f;
                }
                // Drift restarts only while the activity is resumed, so a center request that
                // arrives while paused does not start the drift task.
                if (customWallpaperActivity.gravityDriftEnabled && customWallpaperActivity.resumed) {
                    customWallpaperActivity.startGravityDrift();
                }
                return;
            default:
                CustomWallpaperActivity customWallpaperActivity2 = this.activity;
                int flag = CustomWallpaperActivity.DEFAULT_FLAG;
                GestureCropImageView cropView = customWallpaperActivity2.cropView;
                if (cropView != null) {
                    // Pivoting on the crop rectangle's center keeps that point fixed while the
                    // image turns.
                    cropView.postRotate(90.0f, cropView.cropRect.centerX(), cropView.cropRect.centerY());
                    return;
                }
                return;
        }
    }
}
