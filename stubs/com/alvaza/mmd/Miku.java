// Stand-in for the MMD engine's placed model instance (engine code, not served).
package com.alvaza.mmd;

public class Miku {
    public final MikuModel model;
    public float mModelTransX, mModelTransY, mModelTransZ, mModelRotY, mModelRotX, mModelScale = 1f, mModelLegStretch;

    public Miku(MikuModel model) { this.model = model; }

    public void resetTransform() {
        mModelTransX = mModelTransY = mModelTransZ = mModelRotY = mModelRotX = mModelLegStretch = 0f;
        mModelScale = 1f;
    }
}
