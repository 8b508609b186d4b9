// Stand-in for the crop widget library's crop view (not served): the gesture image view under the overlay, cropping into the output Uri.
package com.alvaza.browser.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.callback.ScriptCallback;

import java.io.File;
import java.io.OutputStream;

public class CropView extends FrameLayout {

    public final GestureCropImageView cropImageView;
    public final OverlayView overlayView;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context, null);
        overlayView = new OverlayView(context, null);
        overlayView.cropImageView = cropImageView;
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * Crops the picture at width x height (0 = its own resolution) into the output Uri given to loadImage (a cache
     * file when none was), then hands the Uri to callback.onUriReceived; in the background when inBackground.
     */
    public void startCrop(int width, int height, ScriptCallback callback, boolean inBackground) {
        if (cropImageView.bitmap == null) return;
        callback.onStart();
        Bitmap cropped = cropImageView.cropImage(width, height);
        Uri out = cropImageView.imageOutputUri != null ? cropImageView.imageOutputUri
                : Uri.fromFile(new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        Runnable save = () -> {
            try (OutputStream os = getContext().getContentResolver().openOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            post(() -> callback.onUriReceived(out));
        };
        if (inBackground) new Thread(save).start();
        else save.run();
    }
}
