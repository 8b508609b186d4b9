// Stand-in for the crop widget library's gesture image view (not served): drag, pinch zoom and two-finger rotate over a crop rectangle, cropping to a bitmap.
package com.alvaza.browser.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GestureCropImageView extends TransformImageView {

    /** What the rotation gesture detector (image.CropGestureState) reports to. */
    public interface RotationCallback extends image.CropGestureState.Callback {
    }

    /** The crop rectangle in view coordinates; the whole view until the overlay sets it. */
    public RectF cropRect = new RectF();
    public float targetAspectRatio;
    public float minScaleMultiplier = 1f, maxScaleMultiplier = 10f;
    public int maxResultImageSizeX, maxResultImageSizeY;
    public long imageToWrapCropBoundsAnimDuration = 500;
    public boolean scaleEnabled = true, rotateEnabled = true, gestureEnabled = true, wrapCropBoundsEnabled = true;
    /** Zoom that makes the picture cover the crop rectangle; min and max scale are multiples of it. */
    public float baseScale = 1f;
    /** Pushes the picture back over the crop rectangle after a gesture. */
    public Runnable wrapCropBoundsTask = this::wrapCropBounds;
    public Runnable zoomImageTask = this::wrapCropBounds;
    public Runnable wrapCropBoundsRunnable = wrapCropBoundsTask, zoomImageToPositionRunnable = zoomImageTask;

    private float lastX, lastY, lastSpan, lastAngle;
    private int lastCount;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void setWrapCropBoundsEnabled(boolean enabled) {
        wrapCropBoundsEnabled = enabled;
    }

    public void setMinScaleMultiplier(float multiplier) {
        minScaleMultiplier = multiplier;
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        imageToWrapCropBoundsAnimDuration = duration;
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (getDrawable() != null) onImageLaidOut();
    }

    /** Centres the picture on the crop rectangle, zoomed so that it just covers it. */
    @Override
    protected void onImageLaidOut() {
        if (getDrawable() == null || getWidth() == 0) return;
        if (cropRect.isEmpty()) cropRect.set(0, 0, getWidth(), getHeight());
        float w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
        baseScale = Math.max(cropRect.width() / w, cropRect.height() / h);
        Matrix m = new Matrix();
        m.postScale(baseScale, baseScale);
        m.postTranslate(cropRect.centerX() - w * baseScale / 2, cropRect.centerY() - h * baseScale / 2);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled || getDrawable() == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count > 1 ? (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(wrapCropBoundsTask);
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            postTranslate(x - lastX, y - lastY);
            if (count > 1 && scaleEnabled && lastSpan > 0) {
                float scale = span / lastSpan, current = getCurrentScale();
                scale = Math.max(baseScale * minScaleMultiplier / current, Math.min(scale, baseScale * maxScaleMultiplier / current));
                postScale(scale, x, y);
            }
            if (count > 1 && rotateEnabled) postRotate(angle - lastAngle, x, y);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && wrapCropBoundsEnabled) {
            post(wrapCropBoundsTask);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        lastCount = action == MotionEvent.ACTION_POINTER_UP ? -1 : count;
        return true;
    }

    /** Zooms up and moves the picture until its bounds cover the crop rectangle again. */
    public void wrapCropBounds() {
        if (getDrawable() == null || cropRect.isEmpty()) return;
        RectF bounds = imageBounds();
        if (bounds.width() < cropRect.width() || bounds.height() < cropRect.height()) {
            postScale(Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height()), bounds.centerX(), bounds.centerY());
            bounds = imageBounds();
        }
        float dx = bounds.left > cropRect.left ? cropRect.left - bounds.left : bounds.right < cropRect.right ? cropRect.right - bounds.right : 0;
        float dy = bounds.top > cropRect.top ? cropRect.top - bounds.top : bounds.bottom < cropRect.bottom ? cropRect.bottom - bounds.bottom : 0;
        if (dx != 0 || dy != 0) postTranslate(dx, dy);
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        return bounds;
    }

    /** The part of the picture under the crop rectangle, at the given size (0 = at the picture's own resolution, within the max result size). */
    public Bitmap cropImage(int width, int height) {
        return cropBitmap(bitmap, getImageMatrix(), cropRect, width, height, maxResultImageSizeX, maxResultImageSizeY);
    }

    /** Draws src, placed by imageMatrix in view space, into a bitmap of cropRect's content, rotations and flips included. */
    public static Bitmap cropBitmap(Bitmap src, Matrix imageMatrix, RectF cropRect, int width, int height, int maxX, int maxY) {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        if (width <= 0 || height <= 0) {
            width = Math.round(cropRect.width() / scale);
            height = Math.round(cropRect.height() / scale);
            if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                float fit = Math.min((float) maxX / width, (float) maxY / height);
                width = Math.round(width * fit);
                height = Math.round(height * fit);
            }
        }
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix(imageMatrix);
        m.postTranslate(-cropRect.left, -cropRect.top);
        m.postScale(out.getWidth() / cropRect.width(), out.getHeight() / cropRect.height());
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
