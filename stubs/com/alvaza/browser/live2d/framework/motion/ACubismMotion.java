// Stand-in for the Cubism framework's motion base (engine code, not served): fades, duration, loop, callbacks.
package com.alvaza.browser.live2d.framework.motion;

import com.alvaza.browser.live2d.framework.model.CubismModel;

public abstract class ACubismMotion {
    protected float fadeInSeconds = -1f, fadeOutSeconds = -1f, durationSeconds = -1f;
    protected boolean loop;
    private IBeganMotionCallback beganHandler;
    private IFinishedMotionCallback finishedHandler;

    public void setFadeInTime(float seconds) { fadeInSeconds = seconds; }

    public void setFadeOutTime(float seconds) { fadeOutSeconds = seconds; }

    public float getFadeInTime() { return fadeInSeconds; }

    public float getFadeOutTime() { return fadeOutSeconds; }

    /** Seconds; -1 when the motion has no end. */
    public float getDuration() { return loop ? -1f : durationSeconds; }

    public boolean isLoop() { return loop; }

    public void setBeganMotionHandler(IBeganMotionCallback handler) { beganHandler = handler; }

    public void setFinishedMotionHandler(IFinishedMotionCallback handler) { finishedHandler = handler; }

    public IBeganMotionCallback getBeganMotionCallback() { return beganHandler; }

    public IFinishedMotionCallback getFinishedMotionCallback() { return finishedHandler; }

    /** Writes the motion's parameters at the given time; the stand-in evaluates no curves. */
    protected void doUpdateParameters(CubismModel model, float timeSeconds, float weight) {
    }
}
