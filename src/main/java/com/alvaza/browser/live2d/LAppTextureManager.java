/*
 * Loads model textures from a content URI, a local file or an app asset, downsamples large images,
 * and uploads them as OpenGL ES 2.0 textures cached by file path. Decoding can happen apart from
 * uploading: decodeTextureBitmap makes no GL calls and returns a TextureBitmap, which
 * uploadTexture later turns into a GL texture on the thread that owns the GL context.
 * createTextureFromPngFile does both steps in one call. Each upload path checks the path cache
 * first and adds one TextureInfo per new path, and releaseTexture deletes that GL texture and
 * drops the entry.
 */
package com.alvaza.browser.live2d;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.files.SurfaceThreadFactory;

import com.alvaza.browser.live2d.framework.CubismFramework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LAppTextureManager {

    /**
     * Fixed pool of two worker threads, shared across all instances and handed out by
     * getTextureDecodePool for background decodeTextureBitmap calls.
     */
    private static final ExecutorService TEXTURE_DECODE_POOL =
            Executors.newFixedThreadPool(2, new SurfaceThreadFactory(1));

    /**
     * Marked as a daemon thread so that a pending decode does not keep the process alive.
     */
    public static Thread createDecodeThread(Runnable target) {
        Thread thread = new Thread(target, "Live2DTextureDecode");
        thread.setDaemon(true);
        return thread;
    }

    private static InputStream openTextureStream(String filePath) throws IOException {
        if (filePath.startsWith("content://")) {
            if (LAppDelegate.getInstance().getActivity() == null) {
                return null;
            }

            ContentResolver contentResolver = LAppDelegate.getInstance().getActivity().getContentResolver();
            return contentResolver.openInputStream(Uri.parse(filePath));
        }

        String localPath = filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
        File localFile = new File(localPath);
        if (localFile.isFile()) {
            return new FileInputStream(localFile);
        }

        if (filePath.startsWith("file://") || filePath.startsWith("/")) {
            return null;
        }

        AssetManager assetManager = LAppDelegate.getInstance().getAssets();
        if (assetManager == null) {
            return null;
        }

        String assetPath = localPath;
        while (assetPath.startsWith("/")) {
            assetPath = assetPath.substring(1);
        }
        return assetManager.open(assetPath);
    }

    /**
     * Reads only the image header, then picks a power-of-two sample size so that neither side
     * exceeds 2048 pixels.
     */
    private static int calcInSampleSize(String filePath) {
        final int MAX_TEXTURE_SIZE = 2048;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream boundsStream = null;
        try {
            boundsStream = openTextureStream(filePath);
            // If the header cannot be read, 1 means a full-size decode, and the real decode
            // reports the failure.
            if (boundsStream == null) {
                return 1;
            }
            BitmapFactory.decodeStream(boundsStream, null, options);
        } catch (IOException ignored) {
            return 1;
        } finally {
            if (boundsStream != null) {
                try {
                    boundsStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // If the header decode failed, outWidth and outHeight stay non-positive and the loop is
        // skipped. Example: for a 5000x3000 image, 1 gives 5000, 2 gives 2500, and 4 gives
        // 1250x750, so 4 is returned.
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > MAX_TEXTURE_SIZE
                || options.outHeight / inSampleSize > MAX_TEXTURE_SIZE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Carries a decoded bitmap from a decode thread to the GL thread; modelTextureIndex is passed
     * through unchanged for the caller.
     */
    public static class TextureBitmap {
        public final int modelTextureIndex;
        public final String filePath;
        public final Bitmap bitmap;

        public TextureBitmap(int modelTextureIndex, String filePath, Bitmap bitmap) {
            this.modelTextureIndex = modelTextureIndex;
            this.filePath = filePath;
            this.bitmap = bitmap;
        }
    }

    /**
     * The source is opened twice, once for bounds in calcInSampleSize and once here for pixels, so
     * it must be readable more than once. Any failure returns null.
     */
    public static TextureBitmap decodeTextureBitmap(String filePath, int modelTextureIndex) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calcInSampleSize(filePath);

        InputStream decodeStream = null;
        try {
            decodeStream = openTextureStream(filePath);
        } catch (IOException e) {
            LAppPal.printLog("Texture open error, skip: " + filePath);
            return null;
        }

        if (decodeStream == null) {
            return null;
        }

        // The stream is closed whether or not decoding produced a bitmap, and close errors are
        // ignored.
        Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
        try {
            decodeStream.close();
        } catch (IOException ignored) {
        }

        if (bitmap == null) {
            LAppPal.printLog("Texture decode failed: " + filePath);
            return null;
        }

        return new TextureBitmap(modelTextureIndex, filePath, bitmap);
    }

    public static ExecutorService getTextureDecodePool() {
        return TEXTURE_DECODE_POOL;
    }

    /**
     * id is the GL texture name; width and height are the uploaded, possibly downsampled, size.
     */
    public static class TextureInfo {
        public String filePath;
        public int width;
        public int height;
        public int id;
    }

    /**
     * Path-keyed cache searched linearly; both upload paths check it before adding, so each path
     * appears at most once.
     */
    private final List<TextureInfo> textures = new ArrayList<>();

    public TextureInfo getCachedTexture(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        for (TextureInfo ti : textures) {
            if (filePath.equals(ti.filePath)) {
                return ti;
            }
        }
        return null;
    }

    /**
     * GL calls here need the GL context current on the calling thread. The decoded bitmap is
     * always recycled, whether it was uploaded, was a cache hit or hit a failure, so the caller
     * must not reuse it.
     */
    public TextureInfo uploadTexture(TextureBitmap decoded) {
        if (decoded == null || decoded.bitmap == null || decoded.bitmap.isRecycled()) {
            return null;
        }

        // Another decode of the same path already uploaded, so the duplicate bitmap is freed and
        // the existing texture is shared.
        TextureInfo cached = getCachedTexture(decoded.filePath);
        if (cached != null) {
            decoded.bitmap.recycle();
            return cached;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        final int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        int textureId = textureIds[0];

        // A name of 0 means no texture was created, so null is returned and nothing is cached.
        if (textureId == 0) {
            decoded.bitmap.recycle();
            return null;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, decoded.bitmap, 0);
        // Mipmap levels are needed because the minification filter samples them; without them the
        // texture is incomplete.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        TextureInfo uploaded = new TextureInfo();
        uploaded.filePath = decoded.filePath;
        uploaded.width = decoded.bitmap.getWidth();
        uploaded.height = decoded.bitmap.getHeight();
        uploaded.id = textureIds[0];
        textures.add(uploaded);
        // texImage2D has already copied the pixels to the GPU, so the heap bitmap can be freed.
        decoded.bitmap.recycle();

        CubismFramework.coreLogFunction("Create texture: " + decoded.filePath);
        return uploaded;
    }

    /**
     * Synchronous variant that decodes and uploads on the calling thread, so it must run where the
     * GL context is current.
     */
    public TextureInfo createTextureFromPngFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) return null;

        for (TextureInfo ti : textures) {
            if (filePath.equals(ti.filePath)) {
                return ti;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calcInSampleSize(filePath);

        Bitmap bitmap = null;
        InputStream decodeStream = null;
        try {
            decodeStream = openTextureStream(filePath);
        } catch (IOException e) {
            LAppPal.printLog("Texture open error (" + e.getClass().getSimpleName() + "), skip: " + filePath);
            return null;
        }

        if (decodeStream == null) {
            return null;
        }

        bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
        try {
            decodeStream.close();
        } catch (IOException ignored) {
        }

        if (bitmap == null) {
            return null;
        }

        // ARGB8888（Android 原生默认）直接上传，不做格式转换。

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);


        final int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        int textureId = textureIds[0];

        if (textureId == 0) {
            bitmap.recycle();
            return null;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        TextureInfo textureInfo = new TextureInfo();
        textureInfo.filePath = filePath;
        textureInfo.width = bitmap.getWidth();
        textureInfo.height = bitmap.getHeight();
        textureInfo.id = textureIds[0];
        textures.add(textureInfo);

        bitmap.recycle();
        return textureInfo;
    }

    /**
     * Release a single texture by file path, freeing its GPU memory.
     */
    public void releaseTexture(String filePath) {
        // Deletes the GL texture only when a real name was stored; an unknown path does nothing.
        if (filePath == null) return;
        for (int i = 0; i < textures.size(); i++) {
            TextureInfo ti = textures.get(i);
            if (filePath.equals(ti.filePath)) {
                if (ti.id != 0) {
                    int[] ids = {ti.id};
                    GLES20.glDeleteTextures(1, ids, 0);
                }
                // Removing by index and breaking right after avoids skipping elements.
                textures.remove(i);
                break;
            }
        }
    }
}
