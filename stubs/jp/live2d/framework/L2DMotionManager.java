// Stand-in for the Cubism 2 framework's motion manager (outside code, not served): priorities and motion timing.
package jp.live2d.framework;

import model.ModelBase;
import motion.Motion;

public class L2DMotionManager {
    private Motion current;
    private long startMs;
    private int currentPriority, reservePriority;

    public int startMotionPrio(Motion motion, int priority) {
        if (priority == reservePriority) reservePriority = 0;
        currentPriority = priority;
        return startMotion(motion, false);
    }

    public int startMotion(Motion motion, boolean isDelete) {
        current = motion;
        startMs = System.currentTimeMillis();
        return motion == null ? -1 : 0;
    }

    /** Applies the current motion; false once it has run its length (or when there is none). */
    public boolean updateParam(ModelBase model) {
        if (current == null) return false;
        long duration = current.getDurationMs();
        if (duration >= 0 && System.currentTimeMillis() - startMs >= duration) {
            current = null;
            currentPriority = 0;
            return false;
        }
        current.updateParam(model);
        return true;
    }

    public boolean isFinished() { return current == null; }

    public boolean reserveMotion(int priority) {
        if (priority <= reservePriority || priority <= currentPriority) return false;
        reservePriority = priority;
        return true;
    }

    public void setReservePriority(int priority) { reservePriority = priority; }

    public int getCurrentPriority() { return currentPriority; }
}
