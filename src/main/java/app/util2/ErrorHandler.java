package app.util2;

import app.continuation.TaskContext;

/**
 * Handles an exception a task did not catch; looked up in the task's context under Key.
 */
public interface ErrorHandler {
    TaskContext.Key<ErrorHandler> Key = new TaskContext.Key<ErrorHandler>() {
    };

    void handleException(TaskContext context, Throwable exception);
}
