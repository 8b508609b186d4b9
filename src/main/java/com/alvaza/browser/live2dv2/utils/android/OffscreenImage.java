/*
 * Keeps one render-to-texture target in static fields shared by every caller. createFrameBuffer
 * builds or rebuilds a texture and a framebuffer of the given size. setOffscreen sends drawing
 * into that framebuffer, setOnscreen returns drawing to the framebuffer passed at creation, and
 * drawDisplay paints the texture over the viewport. All of it needs GL11ExtensionPack; without it
 * nothing is created and drawDisplay draws nothing.
 */
package com.alvaza.browser.live2dv2.utils.android;

import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;
import live2d.render.GlBuffers;

/**
 * One offscreen frame buffer: a model is drawn into it and then shown with alpha.
 */
public class OffscreenImage {
    /**
     * 0 means "not created", since GL never hands out 0 as a name; setOffscreen and drawDisplay
     * test for it.
     */
    private static int frameBuffer, texture, defaultFrameBuffer;
    private static FloatBuffer vertexBuffer, uvBuffer;

    public static void createFrameBuffer(GL10 gl, int width, int height, int defaultFbo) {
        if (!(gl instanceof GL11ExtensionPack)) return;
        GL11ExtensionPack ext = (GL11ExtensionPack) gl;
        defaultFrameBuffer = defaultFbo;
        int[] ids = new int[1];
        // The previous texture and framebuffer are deleted before new ones are made, so a resize
        // does not leave old GL names allocated.
        if (texture != 0) gl.glDeleteTextures(1, new int[] {texture}, 0);
        gl.glGenTextures(1, ids, 0);
        texture = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        // Null data allocates RGBA storage without filling it; the framebuffer then renders into
        // that storage.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if (frameBuffer != 0) ext.glDeleteFramebuffersOES(1, new int[] {frameBuffer}, 0);
        ext.glGenFramebuffersOES(1, ids, 0);
        frameBuffer = ids[0];
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBuffer);
        ext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
                GL10.GL_TEXTURE_2D, texture, 0);
        // Rebinds the saved default framebuffer, so after creation normal drawing goes to the
        // screen again.
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, defaultFrameBuffer);
    }

    public static void setOffscreen(GL10 gl) {
        if (gl instanceof GL11ExtensionPack && frameBuffer != 0) {
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBuffer);
        }
    }

    public static void setOnscreen(GL10 gl) {
        if (gl instanceof GL11ExtensionPack) {
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, defaultFrameBuffer);
        }
    }

    /** Draws the offscreen image over the whole viewport at the given alpha. */
    public static void drawDisplay(GL10 gl, float alpha) {
        if (texture == 0) return;
        // The quad's corners in clip space run clockwise from the top left. The UVs put v=1 at the
        // top, which matches the bottom-up row order of what was rendered into the texture.
        vertexBuffer = GlBuffers.fillBuffer(vertexBuffer, new float[] {-1f, 1f, 1f, 1f, 1f, -1f, -1f, -1f});
        uvBuffer = GlBuffers.fillBuffer(uvBuffer, new float[] {0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f});
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        // An identity projection lets the clip-space quad fill the viewport; the caller's
        // projection is popped back afterwards. Texturing and the vertex and texcoord arrays are
        // not enabled here, so they must already be on.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Colour and alpha are scaled alike; for example, alpha 0.5 gives (0.5, 0.5, 0.5, 0.5).
        // The colour is reset to opaque white after the draw.
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }
}
