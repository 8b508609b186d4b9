package com.alvaza.browser.live2dv2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;
import com.alvaza.browser.live2dv2.utils.android.FileManager;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.khronos.opengles.GL10;
import jp.live2d.framework.IPlatformManager;
import live2d.render.Live2DModelRenderer;
import model.ModelBase;

/**
 * Loads model files and textures for the Cubism 2 framework on the GL thread's GL10.
 */
public class PlatformManager implements IPlatformManager {
    private static final String TAG = "PlatformManager";
    private GL10 gl;

    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    public GL10 getGL() {
        return gl;
    }

    @Override
    public byte[] loadBytes(String path) {
        try (InputStream in = FileManager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "loadBytes failed: " + path + " " + e);
            return null;
        }
    }

    /** A renderer-backed model for a .moc file; null when the file is missing or not a .moc. */
    @Override
    public ModelBase loadLive2DModel(String path) {
        return ModelBase.isMoc(loadBytes(path)) ? new Live2DModelRenderer() : null;
    }

    /** Uploads the image as a GL texture and binds it to the model's texture slot no. */
    @Override
    public void loadTexture(ModelBase model, int no, String path) {
        if (gl == null || !(model instanceof Live2DModelRenderer)) return;
        Bitmap bitmap;
        try (InputStream in = FileManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "loadTexture failed: " + path + " " + e);
            return;
        }
        if (bitmap == null) return;
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        ((Live2DModelRenderer) model).setSlot(no, ids[0]);
    }
}
