package app.continuation;

/**
 * A suspended task that is resumed later.
 */
public interface TaskContinuation {
}
