// Stand-in for the Cubism framework's OpenGL ES renderer (engine code, not served): records textures and the MVP, draws nothing.
package com.alvaza.browser.live2d.framework.rendering.android;

import com.alvaza.browser.live2d.framework.math.CubismMatrix44;
import java.util.HashMap;
import java.util.Map;

public class CubismRendererAndroid {
    private final Map<Integer, Integer> textures = new HashMap<>();
    private final CubismMatrix44 mvp = CubismMatrix44.create();
    private boolean premultipliedAlpha;
    private int drawCount;

    public static CubismRendererAndroid create() { return new CubismRendererAndroid(); }

    public static void staticRelease() {
    }

    public void bindTexture(int modelTextureIndex, int glTextureId) { textures.put(modelTextureIndex, glTextureId); }

    public Map<Integer, Integer> getBoundTextures() { return textures; }

    public void isPremultipliedAlpha(boolean enable) { premultipliedAlpha = enable; }

    public boolean isPremultipliedAlpha() { return premultipliedAlpha; }

    public void setMvpMatrix(CubismMatrix44 matrix) { mvp.setMatrix(matrix.getArray()); }

    public CubismMatrix44 getMvpMatrix() { return mvp; }

    /**
     * Only counts calls; the SDK renderer draws the model's drawables with OpenGL ES here.
     */
    public void drawModel() { drawCount++; }

    public int getDrawCount() { return drawCount; }
}
