/*
 * Saves the current crop. The bitmap and file name are taken on the click thread. Once
 * checkPermissionAndSaveFile runs its callback, the file is written on a background thread to one
 * of three destinations, and a toast shows either the saved location or a failure tip.
 */
package listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.files.FileUtils;
import app.files.ThreadUtils;
import app.files.ToastUtils;

import com.alvaza.browser.crop.CropActivity;
import com.dahai.browser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves the crop in the screen's format and quality: to the output Uri, or to Downloads when the screen was given none.
 */
public final class SaveCropClickListener implements View.OnClickListener {
    public final CropActivity activity;

    public SaveCropClickListener(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hasInitialized) {
            ToastUtils.showThrottledToast(activity.getString(R.string.select_pic_tip));
            return;
        }
        // The crop is taken now, before the permission check, so what is saved is the frame at the
        // moment of the tap.
        Bitmap bitmap = activity.cropImageView.cropImage(0, 0);
        Bitmap.CompressFormat format = activity.compressFormat;
        // The millisecond timestamp keeps names apart, e.g. crop_<millis>.jpg for JPEG. Any format
        // other than PNG or JPEG gets .webp.
        String name = "crop_" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp");
        activity.checkPermissionAndSaveFile(() -> ThreadUtils.runInBackground(() -> {
            String saved = null;
            try {
                // An output Uri given by the starter wins; the content resolver writes into it and
                // its string is reported.
                if (activity.outputUri != null) {
                    try (OutputStream os = activity.getContentResolver().openOutputStream(activity.outputUri)) {
                        bitmap.compress(format, activity.compressQuality, os);
                    }
                    saved = activity.outputUri.toString();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 on, the MIME type is built from the extension: .jpg gives
                    // image/jpeg, .png gives image/png and .webp gives image/webp. A null Uri
                    // counts as a failure.
                    Uri uri = FileUtils.saveToDownloads(activity, name, "image/" + name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), null,
                            os -> bitmap.compress(format, activity.compressQuality, os));
                    saved = uri == null ? null : uri.toString();
                } else {
                    // Older versions write straight into the download directory and report the
                    // absolute path.
                    File file = new File(FileUtils.getDownloadDir(), name);
                    try (OutputStream os = new FileOutputStream(file)) {
                        bitmap.compress(format, activity.compressQuality, os);
                    }
                    saved = file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception leaves saved null, so every failing branch ends in the failure toast.
            if (saved == null) {
                ToastUtils.showThrottledResourceToast(R.string.save_crop_fail_tip);
            } else {
                ToastUtils.showResourceToast(R.string.save_tip, saved);
            }
        }));
    }
}
