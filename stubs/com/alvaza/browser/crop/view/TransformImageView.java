// Stand-in for the crop widget library's image view (not served): an ImageView moved by its image matrix, loading a picture from a Uri.
package com.alvaza.browser.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageListener transformImageListener;
    public Uri imageInputUri, imageOutputUri;
    public Bitmap bitmap;
    public int maxBitmapSize;
    public boolean bitmapDecoded, bitmapLaidOut;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    public void setMaxBitmapSize(int size) {
        maxBitmapSize = size;
    }

    /** Decodes the picture (halved until it fits maxBitmapSize, when one is set) and shows it. */
    public void loadImage(Uri inputUri, Uri outputUri) throws Exception {
        imageInputUri = inputUri;
        imageOutputUri = outputUri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Both decode passes run on the calling thread, and a failure is reported to the
            // listener and also rethrown; the library's view decodes the picture in the background
            // and reports the result only through the listener.
            try (InputStream in = getContext().getContentResolver().openInputStream(inputUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (maxBitmapSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxBitmapSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap decoded;
            try (InputStream in = getContext().getContentResolver().openInputStream(inputUri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                throw new IllegalArgumentException("not an image: " + inputUri);
            }
            bitmap = decoded;
            bitmapDecoded = true;
            bitmapLaidOut = false;
            setImageBitmap(decoded);
            requestLayout();
            onImageLaidOut();
            if (transformImageListener != null) transformImageListener.onLoadComplete();
        } catch (Exception e) {
            if (transformImageListener != null) transformImageListener.onLoadFailure(e);
            throw e;
        }
    }

    /** Called once the picture and the view have sizes; subclasses place the picture. */
    protected void onImageLaidOut() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapDecoded && !bitmapLaidOut && getWidth() > 0 && getDrawable() != null) {
            bitmapLaidOut = true;
            onImageLaidOut();
        }
    }

    public void postTranslate(float dx, float dy) {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    public void postScale(float scale, float px, float py) {
        Matrix m = new Matrix(getImageMatrix());
        m.postScale(scale, scale, px, py);
        setImageMatrix(m);
        if (transformImageListener != null) transformImageListener.onScale(getCurrentScale());
    }

    public void postRotate(float degrees, float px, float py) {
        Matrix m = new Matrix(getImageMatrix());
        m.postRotate(degrees, px, py);
        setImageMatrix(m);
        // This passes the step just applied, not the total angle; the library's view reports the
        // matrix's whole current angle here.
        if (transformImageListener != null) transformImageListener.onRotate(degrees);
    }

    /** Length of the matrix's x axis: the zoom whatever the rotation or flip. */
    public float getCurrentScale() {
        float[] v = new float[9];
        getImageMatrix().getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }
}
