/*
 * Draws one textured quad with OpenGL ES 2.0, using the program whose id the constructor receives.
 * A rectangle, given by its centre and size in window pixels, is scaled, rotated and shifted in
 * corners(). It is then mapped to normalised device coordinates and handed to draw() with uv
 * corners and a tint colour. setWindowSize must give a positive size before render or
 * renderImmediate draws anything, while renderQuad skips the pixel mapping. isHit tests touch
 * points against the same rectangle, flipping y from a top-left origin.
 */
package com.alvaza.browser.live2d;

import android.opengl.GLES20;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured rectangle in window pixels (origin bottom left), drawn with {@link LAppSpriteShader}.
 * An optional transform scales and rotates it about its centre and then shifts it by pixels.
 */
public class LAppSprite {
    /**
     * Pairs with the corner order of corners() (top right, top left, bottom left, bottom right):
     * the top edge gets v 0, the bottom edge v 1, and the right edge u 1.
     */
    private static final float[] DEFAULT_UV = {1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f};

    private float x, y, width, height;
    private final int textureId, programId;
    private int windowWidth, windowHeight;
    /**
     * The transform applied in corners(): scale about the centre, rotation in degrees
     * counter-clockwise, then a shift in pixels.
     */
    private float scaleX = 1f, scaleY = 1f, translateX, translateY, rotationDegrees;
    /**
     * Multiplies the sampled texel in the fragment shader; white and opaque leaves the texture
     * unchanged.
     */
    private final float[] color = {1f, 1f, 1f, 1f};
    /**
     * Reused on every draw, so no direct buffer is allocated per frame; each holds the four xy
     * pairs of one quad.
     */
    private final FloatBuffer positionBuffer = floats(8), uvBuffer = floats(8);

    public LAppSprite(float x, float y, float width, float height, int textureId, int programId) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textureId = textureId;
        this.programId = programId;
    }

    /**
     * GLES20 client-side vertex arrays need a direct buffer in native byte order; n floats take 4
     * bytes each.
     */
    private static FloatBuffer floats(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void render() {
        renderImmediate(textureId, DEFAULT_UV);
    }

    /** Draws the rectangle with the given texture and uv corners. */
    public void renderImmediate(int texture, float[] uv) {
        // Until setWindowSize has given a positive size, corners() would divide by zero, so
        // nothing is drawn.
        if (windowWidth <= 0 || windowHeight <= 0) return;
        draw(corners(), texture, uv);
    }

    /** Draws a quad given directly in normalised device coordinates (used to mark the stencil). */
    public void renderQuad(float[] ndc) {
        draw(ndc, textureId, DEFAULT_UV);
    }

    /**
     * Example: window 1080x1920, centre (540, 960), size 200x100, scale 1, no shift or rotation;
     * the top-right corner is at pixel (640, 1010), which maps to 640/1080*2-1 ≈ 0.185 and
     * 1010/1920*2-1 ≈ 0.052.
     */
    private float[] corners() {
        float cx = x + translateX, cy = y + translateY;
        double rad = Math.toRadians(rotationDegrees);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float hw = width * 0.5f * scaleX, hh = height * 0.5f * scaleY;
        float[] local = {hw, hh, -hw, hh, -hw, -hh, hw, -hh};
        float[] out = new float[8];
        // Each corner is rotated about the origin, moved to the centre, then mapped from pixels (0
        // to the window size) to -1..1.
        for (int i = 0; i < 8; i += 2) {
            float px = cx + local[i] * cos - local[i + 1] * sin;
            float py = cy + local[i] * sin + local[i + 1] * cos;
            out[i] = px / windowWidth * 2f - 1f;
            out[i + 1] = py / windowHeight * 2f - 1f;
        }
        return out;
    }

    private void draw(float[] positions, int texture, float[] uv) {
        GLES20.glUseProgram(programId);
        int position = GLES20.glGetAttribLocation(programId, "position");
        int uvLocation = GLES20.glGetAttribLocation(programId, "uv");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(uvLocation);
        // clear resets position and limit, and position(0) after put makes GL read from the first
        // float; positions and uv need at least 8 floats or put throws.
        positionBuffer.clear();
        positionBuffer.put(positions, 0, 8).position(0);
        uvBuffer.clear();
        uvBuffer.put(uv, 0, 8).position(0);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(uvLocation, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "baseColor"), color[0], color[1], color[2], color[3]);
        // The texture is bound to unit 0 and the sampler uniform is pointed at that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "texture"), 0);
        // The four corners go round the quad in order, so a fan of four vertices fills it with two
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }

    public void resize(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void setTransform(float scale, float translateXPx, float translateYPx, float rotationDegrees) {
        setTransform(scale, scale, translateXPx, translateYPx, rotationDegrees);
    }

    public void setTransform(float scaleX, float scaleY, float translateXPx, float translateYPx, float rotationDegrees) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translateX = translateXPx;
        this.translateY = translateYPx;
        this.rotationDegrees = rotationDegrees;
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    /** True when a touch point (origin top left) lies inside the rectangle. */
    public boolean isHit(float pointX, float pointY) {
        // Flips y from a top-left to a bottom-left origin, then tests against the rectangle as set
        // by the constructor or resize; the scale, shift and rotation from setTransform are not
        // applied here.
        float py = windowHeight - pointY;
        return pointX >= x - width / 2 && pointX <= x + width / 2 && py >= y - height / 2 && py <= y + height / 2;
    }
}
