package app.util2;

import app.continuation.TaskContext;

/**
 * Present in a task's context while it runs undispatched.
 */
public final class UndispatchedMarker {
    public static final TaskContext.Key<UndispatchedMarker> KEY = new TaskContext.Key<UndispatchedMarker>() {
    };

    private UndispatchedMarker() {
    }
}
