/*
 * Uploads a bitmap once into its own GL texture and draws it as a quad. The quad's screen
 * rectangle and texture window can be changed between draws, and release deletes the texture. By
 * default the rectangle covers all of clip space and the window covers the whole texture.
 */
package com.alvaza.browser.live2dv2.utils.android;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;
import live2d.render.GlBuffers;

/**
 * A bitmap drawn as a textured rectangle with GL10 (used for the background).
 */
public class SimpleImage {
    private final int texture;
    private float left = -1f, right = 1f, bottom = -1f, top = 1f;
    private float uvLeft, uvRight = 1f, uvBottom, uvTop = 1f;
    private FloatBuffer vertexBuffer, uvBuffer;

    public SimpleImage(GL10 gl, Bitmap bitmap, boolean recycle) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // The upload happens in the constructor, so a GL context must be current. With recycle set
        // to true, the bitmap cannot be used afterwards.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) bitmap.recycle();
    }

    public void setDrawRect(float left, float right, float bottom, float top) {
        this.left = left; this.right = right; this.bottom = bottom; this.top = top;
    }

    public void setUVRect(float left, float right, float bottom, float top) {
        uvLeft = left; uvRight = right; uvBottom = bottom; uvTop = top;
    }

    public void draw(GL10 gl) {
        // Both buffers are refilled on every draw, so a changed rectangle takes effect at once.
        // Corners go top-left, top-right, bottom-right, bottom-left.
        vertexBuffer = GlBuffers.fillBuffer(vertexBuffer, new float[] {left, top, right, top, right, bottom, left, bottom});
        // The UV bottom is paired with the drawn top, so by default the bitmap's first row, which
        // GLUtils uploads at v=0, lands at the top of the quad.
        uvBuffer = GlBuffers.fillBuffer(uvBuffer, new float[] {uvLeft, uvBottom, uvRight, uvBottom, uvRight, uvTop, uvLeft, uvTop});
        // Texturing and both client arrays are switched on here and stay on after the draw.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    public void release(GL10 gl) {
        gl.glDeleteTextures(1, new int[] {texture}, 0);
    }
}
