// Stand-in for the Cubism framework's motion queue entry (engine code, not served).
package com.alvaza.browser.live2d.framework.motion;

public class CubismMotionQueueEntry {
    private ACubismMotion motion;
    private boolean available = true, finished, started;
    private float startTime = -1f, fadeInStartTime, endTime = -1f;

    public void setMotion(ACubismMotion motion) { this.motion = motion; }

    public ACubismMotion getMotion() { return motion; }

    public void isAvailable(boolean available) { this.available = available; }

    public boolean isAvailable() { return available; }

    public void isFinished(boolean finished) { this.finished = finished; }

    public boolean isFinished() { return finished; }

    public void isStarted(boolean started) { this.started = started; }

    public boolean isStarted() { return started; }

    public void setStartTime(float t) { startTime = t; }

    public float getStartTime() { return startTime; }

    public void setFadeInStartTime(float t) { fadeInStartTime = t; }

    public float getFadeInStartTime() { return fadeInStartTime; }

    public void setEndTime(float t) { endTime = t; }

    public float getEndTime() { return endTime; }
}
