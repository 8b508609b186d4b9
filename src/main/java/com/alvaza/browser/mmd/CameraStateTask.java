/*
 * Holds load results and camera values taken when it is constructed, and applies them when it
 * runs. It first finishes the load through the loader, then writes the seven touch values if
 * requested, then sets the screen angle. All fields are final, so the values written are the ones
 * given to the constructor, not the engine's state at run time.
 */
package com.alvaza.browser.mmd;

/**
 * Finishes a model load on the engine and restores the saved touch and screen state.
 */
public final class CameraStateTask implements Runnable {
    public final MmdModelLoader owner;
    public final long time;
    public final int index;
    public final String name;
    public final boolean flag;
    public final long duration;
    public final boolean applyTouch;
    public final float touchRotY;
    public final float touchRotX;
    public final float touchTranslateX;
    public final float touchTranslateY;
    public final float touchTranslateZ;
    public final float touchScale;
    public final float touchCameraDist;
    public final int screenAngle;

    public CameraStateTask(MmdModelLoader owner, long time, int index, String name, boolean flag, long duration,
                           boolean applyTouch, float touchRotY, float touchRotX, float touchTranslateX,
                           float touchTranslateY, float touchTranslateZ, float touchScale, float touchCameraDist,
                           int screenAngle) {
        this.owner = owner;
        this.time = time;
        this.index = index;
        this.name = name;
        this.flag = flag;
        this.duration = duration;
        this.applyTouch = applyTouch;
        this.touchRotY = touchRotY;
        this.touchRotX = touchRotX;
        this.touchTranslateX = touchTranslateX;
        this.touchTranslateY = touchTranslateY;
        this.touchTranslateZ = touchTranslateZ;
        this.touchScale = touchScale;
        this.touchCameraDist = touchCameraDist;
        this.screenAngle = screenAngle;
    }

    @Override
    public final void run() {
        // The load is finished first. The touch and screen values are written after it, so they
        // take effect on top of whatever the load leaves in the engine.
        this.owner.finalizeLoad(this.time, this.index, this.name, this.flag, this.duration);
        // When applyTouch is false, the seven touch values are ignored and the engine keeps its
        // current touch state.
        if (this.applyTouch) {
            this.owner.engine.setTouchRotY(this.touchRotY);
            this.owner.engine.setTouchRotX(this.touchRotX);
            this.owner.engine.setTouchTranslateX(this.touchTranslateX);
            this.owner.engine.setTouchTranslateY(this.touchTranslateY);
            this.owner.engine.setTouchTranslateZ(this.touchTranslateZ);
            this.owner.engine.setTouchScale(this.touchScale);
            this.owner.engine.setTouchCameraDist(this.touchCameraDist);
        }
        // The screen angle is applied on both paths, whatever applyTouch holds.
        this.owner.engine.setScreenAngle(this.screenAngle);
    }
}
