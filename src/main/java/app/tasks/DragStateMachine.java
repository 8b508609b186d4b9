package app.tasks;

/**
 * The phases of a drag gesture and the settle time after it.
 */
public final class DragStateMachine {

    public enum DragState { IDLE, DRAGGING, SETTLING }

    public static final long MAX_SETTLE_DURATION = 350;
    public static final long MIN_SETTLE_DURATION = 80;

    /**
     * Time to settle the rest of the way (distance, as a fraction 0..1 of the full range) at the
     * release velocity (px/ms): the full duration scaled by the distance, shortened by faster
     * flings. For example, distance 0.5 at velocity 1 gives 175 ms.
     */
    public static long calculateDuration(float velocity, float distance) {
        float speed = Math.max(1f, Math.abs(velocity));
        long duration = (long) (MAX_SETTLE_DURATION * distance / speed);
        return Math.max(MIN_SETTLE_DURATION, Math.min(MAX_SETTLE_DURATION, duration));
    }
}
