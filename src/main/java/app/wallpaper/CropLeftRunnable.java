/*
 * Runs one of two crop actions on the custom wallpaper activity, picked by the action code. Action
 * 0 centers the crop image. Any other value rotates the image by -90 degrees about the center of
 * the crop rectangle; the attach popup in WallpaperMenuClickListener uses this form with action 1.
 */
package app.wallpaper;

import com.alvaza.browser.crop.view.GestureCropImageView;
import com.alvaza.browser.wallpaper.CustomWallpaperActivity;

public final class CropLeftRunnable implements Runnable {

    public final int action;

    public final CustomWallpaperActivity activity;

    public CropLeftRunnable(CustomWallpaperActivity customWallpaperActivity, int i) {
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
                return;
            default:
                CustomWallpaperActivity customWallpaperActivity2 = this.activity;
                int flag = CustomWallpaperActivity.DEFAULT_FLAG;
                GestureCropImageView cropView = customWallpaperActivity2.cropView;
                // When the crop view has not been created, the rotation is skipped without any
                // message.
                if (cropView != null) {
                    // Pivoting on the crop rectangle's center keeps that point fixed, so the image
                    // turns in place inside the frame.
                    cropView.postRotate(-90.0f, cropView.cropRect.centerX(), cropView.cropRect.centerY());
                    return;
                }
                return;
        }
    }
}
