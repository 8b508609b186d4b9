// Stand-in for the Cubism framework's motion manager (engine code, not served): priorities, queue timing and callbacks.
package com.alvaza.browser.live2d.framework.motion;

import com.alvaza.browser.live2d.framework.model.CubismModel;
import java.util.ArrayList;
import java.util.List;

public class CubismMotionManager {
    protected final List<CubismMotionQueueEntry> queue = new ArrayList<>();
    protected float userTimeSeconds;
    private int currentPriority, reservationPriority, nextHandle;

    public int startMotionPriority(ACubismMotion motion, int priority) {
        if (priority == reservationPriority) reservationPriority = 0;
        currentPriority = priority;
        if (motion == null) return -1;
        // Earlier entries end on the next update with no fade, unlike the Cubism framework, which
        // fades them out when a new motion starts.
        for (CubismMotionQueueEntry e : queue) e.isFinished(true);
        CubismMotionQueueEntry entry = new CubismMotionQueueEntry();
        entry.setMotion(motion);
        queue.add(entry);
        return nextHandle++;
    }

    public boolean updateMotion(CubismModel model, float deltaTimeSeconds) {
        userTimeSeconds += deltaTimeSeconds;
        boolean updated = false;
        for (CubismMotionQueueEntry entry : new ArrayList<>(queue)) {
            ACubismMotion motion = entry.getMotion();
            if (!entry.isStarted()) {
                entry.isStarted(true);
                entry.setStartTime(userTimeSeconds);
                entry.setFadeInStartTime(userTimeSeconds);
                float duration = motion.getDuration();
                entry.setEndTime(duration < 0 ? -1f : userTimeSeconds + duration);
                if (motion.getBeganMotionCallback() != null) motion.getBeganMotionCallback().execute(motion);
            }
            if (!entry.isFinished()) {
                // Weight is fixed at 1, so the fade-in and fade-out times are kept but never
                // applied, unlike the Cubism framework, which scales each motion by its fade.
                motion.doUpdateParameters(model, userTimeSeconds - entry.getStartTime(), 1f);
                updated = true;
                if (entry.getEndTime() >= 0 && userTimeSeconds >= entry.getEndTime()) entry.isFinished(true);
            }
            if (entry.isFinished()) {
                queue.remove(entry);
                if (motion.getFinishedMotionCallback() != null) motion.getFinishedMotionCallback().execute(motion);
            }
        }
        if (queue.isEmpty()) currentPriority = 0;
        return updated;
    }

    public boolean isFinished() {
        for (CubismMotionQueueEntry e : queue) if (!e.isFinished()) return false;
        return true;
    }

    public boolean reserveMotion(int priority) {
        if (priority <= reservationPriority || priority <= currentPriority) return false;
        reservationPriority = priority;
        return true;
    }

    public void setReservationPriority(int priority) { reservationPriority = priority; }

    public int getReservationPriority() { return reservationPriority; }

    public int getCurrentPriority() { return currentPriority; }

    public void stopAllMotions() {
        queue.clear();
        currentPriority = 0;
    }
}
