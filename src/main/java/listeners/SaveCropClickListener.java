package listeners;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import app.files.ThreadUtils;
import app.files.ToastUtils;

import com.alvaza.browser.crop.CropActivity;
import com.dahai.browser.R;

import java.io.OutputStream;

/**
 * Saves the crop to the output Uri, or to the gallery when the screen was given none.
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
        Bitmap bitmap = activity.cropImageView.cropImage(0, 0);
        activity.checkPermissionAndSaveFile(() -> ThreadUtils.runInBackground(() -> {
            Uri uri = activity.outputUri;
            if (uri == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "crop_" + System.currentTimeMillis() + "." + activity.compressFormat.name().toLowerCase());
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(activity.compressFormat, activity.compressQuality, os);
                ToastUtils.showResourceToast(R.string.save_tip, uri.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showThrottledResourceToast(R.string.save_crop_fail_tip);
            }
        }));
    }
}
