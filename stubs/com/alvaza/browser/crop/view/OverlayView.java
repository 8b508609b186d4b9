// Stand-in for the crop widget library's overlay (not served): dims around the crop rectangle and draws its frame and grid.
package com.alvaza.browser.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {

    public final RectF cropRect = new RectF();
    public boolean freestyleCropEnabled, fixedShape, circleDimmedLayer, showCropFrame = true, showCropGrid = true;
    public int dimmedColor = 0x8C000000, cropGridRowCount = 2, cropGridColumnCount = 2;
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG), gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG), dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Told each time the crop rectangle changes (the image view under it). */
    public GestureCropImageView cropImageView;
    private int dragCorner = -1;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(2);
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public void setFixedShape(boolean fixed) {
        fixedShape = fixed;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
    }

    public void setCropGridRowCount(int count) {
        cropGridRowCount = count;
    }

    public void setCropGridColumnCount(int count) {
        cropGridColumnCount = count;
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    /** The largest rectangle of the image view's target aspect ratio (0 = any) that fits the view with a small margin. */
    public void setupCropBounds() {
        float margin = Math.min(getWidth(), getHeight()) * 0.05f;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        // This stub takes the aspect ratio from the image view, not from a ratio set on the
        // overlay itself as the library does.
        float ratio = cropImageView == null ? 0 : cropImageView.targetAspectRatio;
        if (ratio > 0) {
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        cropRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (cropImageView != null) cropImageView.setCropRect(cropRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || cropRect.isEmpty()) setupCropBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path dimmed = new Path();
        dimmed.setFillType(Path.FillType.EVEN_ODD);
        dimmed.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleDimmedLayer) {
            dimmed.addCircle(cropRect.centerX(), cropRect.centerY(), Math.min(cropRect.width(), cropRect.height()) / 2, Path.Direction.CW);
        } else {
            dimmed.addRect(cropRect, Path.Direction.CW);
        }
        dimPaint.setColor(dimmedColor);
        canvas.drawPath(dimmed, dimPaint);
        if (showCropGrid) {
            for (int i = 1; i <= cropGridRowCount; i++) {
                float y = cropRect.top + cropRect.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = cropRect.left + cropRect.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) canvas.drawRect(cropRect, framePaint);
    }

    /** In freestyle mode a corner of the frame can be dragged; other touches go to the image below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the four corners can be dragged here, and only in freestyle mode with an unfixed
        // shape; the library's freestyle mode also lets a touch inside the frame move it whole.
        if (!freestyleCropEnabled || fixedShape) return false;
        float x = event.getX(), y = event.getY(), touch = getResources().getDisplayMetrics().density * 24;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragCorner = -1;
            float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) < touch) dragCorner = i;
            }
            return dragCorner >= 0;
        }
        if (dragCorner < 0) return false;
        float min = touch * 2;
        if (dragCorner == 0 || dragCorner == 3) cropRect.left = Math.max(0, Math.min(x, cropRect.right - min));
        else cropRect.right = Math.min(getWidth(), Math.max(x, cropRect.left + min));
        if (dragCorner < 2) cropRect.top = Math.max(0, Math.min(y, cropRect.bottom - min));
        else cropRect.bottom = Math.min(getHeight(), Math.max(y, cropRect.top + min));
        if (cropImageView != null) cropImageView.cropRect.set(cropRect);
        if (event.getAction() == MotionEvent.ACTION_UP && cropImageView != null) cropImageView.post(cropImageView.wrapCropBoundsTask);
        invalidate();
        return true;
    }
}
