/*
 * Zooms and pans a picture in place. Both detectors edit one matrix, zoom, along with a separate
 * scale factor. The first time, apply switches the view to a MATRIX scale type built on the fitted
 * picture, and after that it keeps setting the matrix.
 */
package com.alvaza.browser.common.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for viewing a picture: while zoomable, two fingers zoom it (1x to 5x), one finger
 * drags it, and a double tap goes back to the fitted view.
 */
public class PhotoView extends ImageView {
    public boolean zoomable;
    final Matrix zoom = new Matrix();
    /**
     * This is the total zoom relative to the fitted picture, kept apart from the matrix so that
     * the 1x to 5x limits can be checked.
     */
    float scale = 1f;
    final ScaleGestureDetector scaleDetector;
    final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so the total stays in range: scale 4 with a gesture factor
                // of 1.5 gives min(5, 6) / 4 = 1.25, and scale becomes 5.
                float factor = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // The detector passes the distance scrolled as old minus new position, so
                    // negating it moves the picture with the finger.
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                scale = 1f;
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    void apply() {
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the fitted picture, then zoom on top of it
            Matrix fitted = new Matrix(getImageMatrix());
            fitted.postConcat(zoom);
            zoom.set(fitted);
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
