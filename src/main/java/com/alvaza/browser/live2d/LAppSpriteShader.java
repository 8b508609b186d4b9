/*
 * Builds the GLES 2.0 program that LAppSprite draws with: the vertex shader passes position and uv
 * through, and the fragment shader multiplies the sampled texel by baseColor. The constructor and
 * close issue GL calls, so they need a current GL context. After close deletes the program, the id
 * from getShaderId no longer names it.
 */
package com.alvaza.browser.live2d;

import android.opengl.GLES20;

/**
 * The shader program sprites draw with: a textured quad tinted by a base colour.
 */
public class LAppSpriteShader implements AutoCloseable {
    private static final String VERTEX =
            "attribute vec3 position;attribute vec2 uv;varying vec2 vuv;"
            + "void main(void){gl_Position=vec4(position,1.0);vuv=uv;}";
    private static final String FRAGMENT =
            "precision mediump float;uniform sampler2D texture;uniform vec4 baseColor;varying vec2 vuv;"
            + "void main(void){gl_FragColor=texture2D(texture,vuv)*baseColor;}";

    private final int programId;

    public LAppSpriteShader() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vs);
        GLES20.glAttachShader(programId, fs);
        GLES20.glLinkProgram(programId);
        // Deleting the shaders once linked only flags them; GL frees them when the program holding
        // them is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        int id = GLES20.glCreateShader(type);
        GLES20.glShaderSource(id, source);
        GLES20.glCompileShader(id);
        return id;
    }

    public int getShaderId() {
        return programId;
    }

    @Override
    public void close() {
        GLES20.glDeleteProgram(programId);
    }
}
