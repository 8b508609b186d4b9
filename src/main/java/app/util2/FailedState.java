package app.util2;

/**
 * The state of a task that ended with an exception.
 */
public class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
